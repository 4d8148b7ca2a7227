/*
 * Records the last document of a completed note query as noteLastVisiable when the query succeeded
 * with at least one result, and any other outcome leaves it unchanged. Every path clears
 * isNoteSyncsRunning and calls getServerData.
 */
package com.ralvotia.habitminder.cloudhelper

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.QuerySnapshot

class FetchNoteSuccessListener(private val syncHelper: FireStoreSyncsHelper, private val processType: FireStoreSyncsHelper.SyncProcessType): OnCompleteListener<QuerySnapshot> {
    override fun onComplete(task: Task<QuerySnapshot>) {
        if (task.isSuccessful) {
            if (task.result!!.size() > 0) {
                syncHelper.noteLastVisiable = task.result!!.documents[task.result!!.size() - 1]
            }
        }
        syncHelper.isNoteSyncsRunning = false
        syncHelper.getServerData(processType)
    }
}
