package com.ralvotia.habitminder.widget

import android.content.Intent
import android.widget.RemoteViewsService

/** Hands the widget's list its rows. */
class HabitWidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory = StackRemoteViewsFactory(applicationContext, intent)
}
