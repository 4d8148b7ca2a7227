package com.ralvotia.habitminder.helper

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Tells MainActivity when the device is locked or unlocked (screen off, user present), so that it
 * can show or hide its lock layout.
 */
class LockManager(private val activity: Activity) {

    // Called on each lock state change.
    interface Callback {
        fun onStateChanged()
    }

    private var callback: Callback? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            callback?.onStateChanged()
        }
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun start() {
        val filter = IntentFilter(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_USER_PRESENT)
        activity.registerReceiver(receiver, filter)
    }

    fun stop() {
        activity.unregisterReceiver(receiver)
    }
}
