/*
 * On a failed habit-log fetch, clears isHabitLogSyncsRunning and then calls getServerData with the
 * same process type; the exception is not inspected or logged.
 */
package com.ralvotia.habitminder.cloudhelper

import android.util.Log

import com.google.android.gms.tasks.OnFailureListener

class FetchHabitLogFailureListener(private val syncHelper: FireStoreSyncsHelper, private val processType: FireStoreSyncsHelper.SyncProcessType):
    OnFailureListener {
    override fun onFailure(it: Exception) {
        Log.d("sync Process", "HabitLog Fetch Operation failed")
        syncHelper.isHabitLogSyncsRunning = false
        syncHelper.getServerData(processType)
    }
}
