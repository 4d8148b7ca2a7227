/*
 * Failure callback for a note upload that logs the message and calls syncCompleted for the process
 * type it was built with.
 */
package com.ralvotia.habitminder.cloudhelper

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

internal class NoteUploadFailureListener(
    private val helper: FireStoreSyncsHelper,
    private val processType: FireStoreSyncsHelper.SyncProcessType
) : OnFailureListener {

    override fun onFailure(it: Exception) {
        Log.d("sync Process", "note failure " + it.message)
        helper.syncCompleted(processType)
    }
}
