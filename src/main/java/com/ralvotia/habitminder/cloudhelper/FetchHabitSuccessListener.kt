/*
 * Uses a completed habit query only to set habitLastVisiable to its last document, without mapping
 * any habits. Success, an empty result and failure all end by clearing isHabitSyncsRunning and
 * calling getServerData with the same process type.
 */
package com.ralvotia.habitminder.cloudhelper

import android.util.Log

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.QuerySnapshot

class FetchHabitSuccessListener(private val syncHelper: FireStoreSyncsHelper, private val processType: FireStoreSyncsHelper.SyncProcessType):
    OnCompleteListener<QuerySnapshot> {
    override fun onComplete(task: Task<QuerySnapshot>) {
            if (task.isSuccessful) {

                //if record found
                if (task.result!!.size() > 0) {
                    Log.d("sync Process", "server record found")

                    // With 5 documents this stores documents[4]; the size check above keeps an
                    // empty result from indexing -1.
                    syncHelper.habitLastVisiable = task.result!!.documents[task.result!!.size() - 1]
                } else {
                    Log.d("sync Process", "no server record found")

                }
            } else {
                Log.d("sync Process", "no server record found")

            }
            Log.d("sync Process", "going to process Server data")
            syncHelper.isHabitSyncsRunning = false
            syncHelper.getServerData(processType)
        }
}
