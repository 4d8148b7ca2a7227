/*
 * Wraps Android logging and toasts behind a single flag held in a companion object, so every call
 * is a static-style call such as Debug.e(tag, msg).
 */
package com.ralvotia.habitminder.util

import android.app.Activity
import android.util.Log
import android.widget.Toast

class Debug {
    companion object {
        /**
         * Nothing in this class changes the flag, so every method below logs or shows its toast.
         */
        private var DEBUG = true

        /**
         * Null or empty messages are dropped here, because Log.e would not accept a null message.
         */
        fun e(tag: String, msg: String?) {
            if (DEBUG && msg != null && msg.length > 0)
                Log.e(tag, msg)
        }

        fun e(tag: String, msg: String?, tr: Throwable) {
            if (DEBUG && msg != null && msg.length > 0)
                Log.e(tag, msg, tr)
        }

        fun i(tag: String, msg: String) {
            if (DEBUG)
                Log.i(tag, msg)
        }

        fun w(tag: String, msg: String) {
            if (DEBUG)
                Log.w(tag, msg)
        }

        fun d(tag: String, msg: String) {
            if (DEBUG)
                Log.d(tag, msg)
        }

        /**
         * Uses LENGTH_LONG and must run on the main thread, as any toast does.
         */
        fun showToast(activity: Activity, msg: String) {
            if (DEBUG) {
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
            }
        }
    }
}
