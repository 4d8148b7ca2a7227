/*
 * Exercises the habit widget under Robolectric. A widget is placed through ShadowAppWidgetManager,
 * and HabitWidgetService's view factory builds the rows, which a hand-made adapter binds into the
 * widget's ListView. The test then refreshes the list after a new log and follows a tap through
 * LaunchActivity and MainActivity to the habit's detail screen.
 */
package com.ralvotia.habitminder.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.RemoteViews
import android.widget.TextView
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.LaunchActivity
import com.ralvotia.habitminder.activity.MainActivity
import com.ralvotia.habitminder.activity.habit.HabitWalkDetailActivity
import com.ralvotia.habitminder.helper.dbhelper.AddRecords
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.storeHabit
import com.ralvotia.habitminder.util.HMApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HabitWidgetTest {

    private val app get() = RuntimeEnvironment.getApplication() as HMApplication

    @Test
    fun widgetListsTodaysHabitsRefreshesOnTheBroadcastAndItsItemOpensTheHabit() {
        val today = DateConvertHelper.getCurrentDate()
        val walk = storeHabit("Custom_Walk", "Evening walk")
        AddRecords.addHabitLogRecords(app, walk, today, false, 3f, 0f, "", "", "chart")

        // The widget as the launcher places it; its list gets the rows the way the host's remote
        // adapter hands them out (it binds the service and calls onDataSetChanged on connect and on
        // each notifyAppWidgetViewDataChanged).
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val list = widgets.getViewFor(widgets.createWidget(HabitWidgetProvider::class.java, R.layout.widget_habit))
            .findViewById<ListView>(R.id.lv_widget_habits)
        // The factory is driven as a widget host would drive it: onCreate once, then
        // onDataSetChanged before rows are read.
        val factory = Robolectric.setupService(HabitWidgetService::class.java).onGetViewFactory(Intent(app, HabitWidgetService::class.java))
        factory.onCreate()
        factory.onDataSetChanged()
        val opened = ArrayList<Intent>()
        // Feeds the ListView from the factory, applying each RemoteViews row into a real view.
        list.adapter = object : BaseAdapter() {
            override fun getCount() = factory.count
            override fun getItem(position: Int) = null
            override fun getItemId(position: Int) = factory.getItemId(position)
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val row = factory.getViewAt(position)
                // Marked as a collection child so the row's click uses its fill-in intent; the
                // handler sends the given template with that fill-in intent and reports the click
                // handled.
                row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD)
                return row.apply(app, parent, RemoteViews.InteractionHandler { view, template, response ->
                    template.send(app, 0, response.getLaunchOptions(view).first); true
                })
            }
        }
        fun shownRow(): View {
            // Measuring and laying out at a fixed 1080 by 1920 makes the ListView create its
            // children from the current adapter data; each call repeats this.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            return list.getChildAt(0)
        }
        assertEquals(1, list.count)
        assertEquals("Evening walk", shownRow().findViewById<TextView>(R.id.tv_habit_name).text.toString())
        assertEquals("3", shownRow().findViewById<TextView>(R.id.tv_data_value).text.toString())

        AddRecords.addHabitLogRecords(app, walk, today, false, 4f, 0f, "", "", "chart")
        // Sends the refresh broadcast; the test checks its action, then does what the host would
        // do on it: reload the factory and notify the list.
        Utility.updateWidget(app)
        ShadowLooper.idleMainLooper()
        assertEquals("habitminder.widget.REFRESH", shadowOf(app).broadcastIntents.last().action)
        factory.onDataSetChanged()
        (list.adapter as BaseAdapter).notifyDataSetChanged()
        // Both of today's logs are summed: 3 + 4 = 7.
        assertEquals("7", shownRow().findViewById<TextView>(R.id.tv_data_value).text.toString())

        // A tap on the item: the provider's template filled in with the item's extras starts
        // LaunchActivity, which hands the habit to MainActivity, which opens its detail screen.
        PrefrenceHelper.setisTutorialShowCompleted(app, true)
        shownRow().findViewById<View>(R.id.iv_seekbar).performClick()
        val launch = shadowOf(app).nextStartedActivity
        assertEquals(LaunchActivity::class.java.name, launch.component!!.className)
        // LaunchActivity gets the tapped intent with its extras and is idled for a second so it
        // can start MainActivity.
        Robolectric.buildActivity(LaunchActivity::class.java, launch).setup()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val main = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        val mainActivity = Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
        // MainActivity starts the detail screen during setup, from the extras passed along.
        val detail = shadowOf(mainActivity).nextStartedActivity
        assertEquals(HabitWalkDetailActivity::class.java.name, detail.component!!.className)
        // The detail screen gets the whole habit as a serialized HabitModel, matched here by
        // uniqueId.
        assertEquals(walk.uniqueId, (detail.getSerializableExtra("habitmodel") as HabitModel).uniqueId)
    }
}
