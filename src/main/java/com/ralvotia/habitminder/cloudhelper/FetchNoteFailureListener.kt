/*
 * On a failed note fetch, clears isNoteSyncsRunning and calls getServerData with the same process
 * type, without logging.
 */
package com.ralvotia.habitminder.cloudhelper

import com.google.android.gms.tasks.OnFailureListener

class FetchNoteFailureListener(private val syncHelper: FireStoreSyncsHelper, private val processType: FireStoreSyncsHelper.SyncProcessType): OnFailureListener {
    override fun onFailure(it: Exception) {
        syncHelper.isNoteSyncsRunning = false
        syncHelper.getServerData(processType)
    }
}
