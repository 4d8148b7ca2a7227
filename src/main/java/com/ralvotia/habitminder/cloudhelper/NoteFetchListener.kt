/*
 * Completion callback for a note page query. On success it converts each document to NoteModel,
 * appends it to the shared note list and updates the helper's note paging fields. In both branches
 * it clears the note running flag and calls processRecords once, passing the habit and habit-log
 * lists through unchanged.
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

internal class NoteFetchListener(
    private val helper: FireStoreSyncsHelper,
    private val noteList: ArrayList<NoteModel>,
    private val habitList: ArrayList<HabitModel>,
    private val habitLogList: ArrayList<HabitLog>,
    private val processType: FireStoreSyncsHelper.SyncProcessType
) : OnCompleteListener<QuerySnapshot> {

    override fun onComplete(task: Task<QuerySnapshot>) {
        if (task.isSuccessful) {
            // The more-data flag is true only when the page size equals LIMIT; a smaller page
            // marks the notes as fully read.
            helper.isMoreNoteData = task.result!!.size() == helper.LIMIT
            for (document: QueryDocumentSnapshot in task.result!!) {
                val habit = document.toObject(NoteModel::class.java)
                // The paging cursor is the last document of the page, set to the same value on
                // each pass; empty results leave it as it was.
                helper.noteLastVisiable = task.result!!.documents[task.result!!.size() - 1]
                noteList.add(habit)
            }

            // The running flag is cleared before processRecords, in the same order as the error
            // branch.
            helper.isNoteSyncsRunning = false
            helper.processRecords(habitList, habitLogList, noteList, processType)
        } else {
            helper.isNoteSyncsRunning = false
            helper.processRecords(habitList, habitLogList, noteList, processType)
            Log.d("Firebase Syncs", "Error getting documents: ", task.exception)
        }
    }
}
