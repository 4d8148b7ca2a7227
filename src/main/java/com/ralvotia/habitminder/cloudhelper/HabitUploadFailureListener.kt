/*
 * Failure callback for a habit upload that logs the message and then tells the helper that this
 * process type's sync has completed.
 */
package com.ralvotia.habitminder.cloudhelper

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

internal class HabitUploadFailureListener(
    private val helper: FireStoreSyncsHelper,
    private val processType: FireStoreSyncsHelper.SyncProcessType
) : OnFailureListener {

    override fun onFailure(it: Exception) {
        Log.d("sync Process", "Habit failure " + it.message)
        helper.syncCompleted(processType)
    }
}
