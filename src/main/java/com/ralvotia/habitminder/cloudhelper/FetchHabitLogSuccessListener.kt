/*
 * Reads a completed habit-log query only to record its last document as habitLogLastVisiable, and
 * the log entries themselves are not kept. Every outcome ends the same way, clearing
 * isHabitLogSyncsRunning and calling getServerData.
 */
package com.ralvotia.habitminder.cloudhelper

import android.util.Log

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.QuerySnapshot

class FetchHabitLogSuccessListener(private val syncHelper: FireStoreSyncsHelper, private val processType: FireStoreSyncsHelper.SyncProcessType):
    OnCompleteListener<QuerySnapshot> {
    override fun onComplete(task: Task<QuerySnapshot>) {
            if (task.isSuccessful) {
                // An empty but successful result leaves habitLogLastVisiable as it was, and size()
                // - 1 is only read when at least one document exists.
                if (task.result!!.size() > 0) {
                    Log.d("sync Process", "HabitLog server record found")
                    syncHelper.habitLogLastVisiable = task.result!!.documents[task.result!!.size() - 1]
                } else {
                    Log.d("sync Process", "HabitLog server record not found")
                }
            } else {
                Log.d("sync Process", "HabitLog server record not found")
            }
            Log.d("sync Process", "HabitLog going to process Server data")
            syncHelper.isHabitLogSyncsRunning = false
            syncHelper.getServerData(processType)
        }
}
