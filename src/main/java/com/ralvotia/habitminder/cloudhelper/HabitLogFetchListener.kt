/*
 * Completion callback for the main habit-log page query. On success it fills the shared habit-log
 * list from the result and records paging state on the helper. Success and failure both clear the
 * running flag and call processRecords exactly once with the habit, habit-log and note lists.
 */
package com.ralvotia.habitminder.cloudhelper

import android.util.Log
import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.model.dbmodel.NoteModel
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.QueryDocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot

internal class HabitLogFetchListener(
    private val helper: FireStoreSyncsHelper,
    private val habitLogList: ArrayList<HabitLog>,
    private val habitList: ArrayList<HabitModel>,
    private val noteList: ArrayList<NoteModel>,
    private val processType: FireStoreSyncsHelper.SyncProcessType
) : OnCompleteListener<QuerySnapshot> {

    override fun onComplete(task: Task<QuerySnapshot>) {
        if (task.isSuccessful) {
            // More data is assumed only when the page came back full: a size equal to LIMIT sets
            // the flag, and any shorter page clears it.
            helper.isMoreHabitLogData = task.result!!.size() == helper.LIMIT

            for (document: QueryDocumentSnapshot in task.result!!) {
                val habitLog = document.toObject(HabitLog::class.java)
                // Stores the page's last document as the start point for the next query. The index
                // is size minus one, and it is the same on each pass; with zero results the loop
                // never runs and the old value stays.
                helper.habitLogLastVisiable = task.result!!.documents[task.result!!.size() - 1]
                habitLogList.add(habitLog)
            }

            Log.d("sync Process", "Fetch Server HabitLog Count  " + habitLogList.size)
            helper.isHabitLogSyncsRunning = false
            helper.processRecords(habitList, habitLogList, noteList, processType)
        } else {
            // The error path still advances the sync, so a failed fetch does not leave the helper
            // waiting on this step.
            helper.isHabitLogSyncsRunning = false
            helper.processRecords(habitList, habitLogList, noteList, processType)
            Log.d("sync Process", "HabitLog Error getting documents: ", task.exception)
        }
    }
}
