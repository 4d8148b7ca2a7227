/*
 * Failure callback for a habit-log upload that logs the error message and reports the sync for
 * this process type as completed.
 */
package com.ralvotia.habitminder.cloudhelper

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

internal class HabitLogUploadFailureListener(
    private val helper: FireStoreSyncsHelper,
    private val processType: FireStoreSyncsHelper.SyncProcessType
) : OnFailureListener {

    override fun onFailure(it: Exception) {
        Log.d("sync Process", "HabitLog failure " + it.message)
        helper.syncCompleted(processType)
    }
}
