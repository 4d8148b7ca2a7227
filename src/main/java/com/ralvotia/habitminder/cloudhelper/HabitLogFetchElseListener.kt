/*
 * Completion callback for the alternate habit-log page query. On success it converts each document
 * to HabitLog and appends it to the shared list, and it records paging state on the helper. Both
 * branches then clear the running flag and call processRecords once with the same three lists, so
 * the later steps run whether or not the fetch worked.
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

internal class HabitLogFetchElseListener(
    private val helper: FireStoreSyncsHelper,
    private val habitLogList: ArrayList<HabitLog>,
    private val habitList: ArrayList<HabitModel>,
    private val noteList: ArrayList<NoteModel>,
    private val processType: FireStoreSyncsHelper.SyncProcessType
) : OnCompleteListener<QuerySnapshot> {

    override fun onComplete(task: Task<QuerySnapshot>) {
        if (task.isSuccessful) {
            // A page exactly LIMIT long means another page may follow. For example, if LIMIT were
            // 100, 100 results set the flag true and 37 set it false.
            helper.isMoreHabitLogData = task.result!!.size() == helper.LIMIT
            for (document: QueryDocumentSnapshot in task.result!!) {
                val habitLog = document.toObject(HabitLog::class.java)
                // The cursor for the next page is the last document of this page; it is set to
                // that same document on every pass. An empty page keeps the previous cursor.
                helper.habitLogLastVisiable = task.result!!.documents[task.result!!.size() - 1]
                habitLogList.add(habitLog)
            }

            Log.d("sync Process", "ELSE Fetch Server HabitLog Count " + habitLogList.size)
            helper.isHabitLogSyncsRunning = false
            helper.processRecords(habitList, habitLogList, noteList, processType)
        } else {
            // On failure the lists are passed on as they stand, with no new habit logs added.
            helper.isHabitLogSyncsRunning = false
            helper.processRecords(habitList, habitLogList, noteList, processType)
            Log.d("Firebase Syncs", "ELSE HabitLog Error getting documents: ", task.exception)
        }
    }
}
