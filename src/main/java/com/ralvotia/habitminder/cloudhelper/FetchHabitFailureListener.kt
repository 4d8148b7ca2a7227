/*
 * On a failed habit fetch, clears isHabitSyncsRunning on the shared helper before calling
 * getServerData with the same process type, so the flow goes on regardless of the error.
 */
package com.ralvotia.habitminder.cloudhelper

import android.util.Log

import com.google.android.gms.tasks.OnFailureListener

class FetchHabitFailureListener(private val syncHelper: FireStoreSyncsHelper, private val processType: FireStoreSyncsHelper.SyncProcessType):
    OnFailureListener {
    override fun onFailure(it: Exception) {
        Log.d("sync Process", "Fetch Operation failed")
        syncHelper.isHabitSyncsRunning = false
        syncHelper.getServerData(processType)
    }
}
