/*
 * onUpdate points each placed widget's list at HabitWidgetService, which builds its rows, and
 * gives the list one tap template that rows fill in. onReceive handles the refresh broadcast by
 * asking every placed widget to reload its list data, without rebuilding the layout.
 */
package com.ralvotia.habitminder.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.LaunchActivity

/**
 * Home-screen widget listing today's habits (rows from StackRemoteViewsFactory). Utility.updateWidget
 * sends "habitminder.widget.REFRESH" after a change; a row's tap starts LaunchActivity with the
 * row's fill-in extras.
 */
class HabitWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            val intent = Intent(context, HabitWidgetService::class.java)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            // Sets the intent's own URI as its data, because intent matching ignores extras;
            // without it every widget id would share one factory.
            intent.data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))
            val views = RemoteViews(context.packageName, R.layout.widget_habit)
            views.setRemoteAdapter(R.id.lv_widget_habits, intent)
            // Mutable because each row's fill-in intent adds extras to this template; all rows
            // share request code 0.
            val template = PendingIntent.getActivity(
                context, 0, Intent(context, LaunchActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            views.setPendingIntentTemplate(R.id.lv_widget_habits, template)
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The base class turns the standard widget broadcasts into onUpdate and the other
        // callbacks.
        super.onReceive(context, intent)
        if (intent.action == "habitminder.widget.REFRESH") {
            val manager = AppWidgetManager.getInstance(context)
            val ids = manager.getAppWidgetIds(ComponentName(context, HabitWidgetProvider::class.java))
            // Reloads only the list's data through its factory; layout and tap template stay as
            // onUpdate set them.
            manager.notifyAppWidgetViewDataChanged(ids, R.id.lv_widget_habits)
        }
    }
}
