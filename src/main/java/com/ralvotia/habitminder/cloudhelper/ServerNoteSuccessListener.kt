/*
 * Maps each document of a completed note query to a NoteModel appended to noteList and updates
 * isMoreNoteData and noteLastVisiable on the helper. Either outcome clears isNoteSyncsRunning and
 * calls processRecords.
 */
package com.ralvotia.habitminder.cloudhelper

import android.util.Log

import com.ralvotia.habitminder.model.dbmodel.NoteModel
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.QuerySnapshot

import java.util.ArrayList

import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel

/**
 * Takes noteList before habitList and habitLogList, unlike the other listeners, while
 * processRecords below still receives habits, then logs, then notes.
 */
class ServerNoteSuccessListener(private val syncHelper: FireStoreSyncsHelper, private  val noteList: ArrayList<NoteModel>, private  val habitList:  ArrayList<HabitModel>,private  val habitLogList:  ArrayList<HabitLog>,  private val processType: FireStoreSyncsHelper.SyncProcessType):
    OnCompleteListener<QuerySnapshot> {
    override fun onComplete(task: Task<QuerySnapshot>) {
        if (task.isSuccessful) {
            // True only when the batch holds exactly LIMIT notes, for example 20 with LIMIT 20; 0
            // documents give false and leave noteLastVisiable unchanged.
            syncHelper.isMoreNoteData = task.result!!.size() == syncHelper.LIMIT
            for (document in task.result!!) {
                val model = document.toObject(NoteModel::class.java)!!
                syncHelper.noteLastVisiable = task.result!!.documents[task.result!!.size() - 1]
                noteList.add(model)
            }
            syncHelper.isNoteSyncsRunning = false
            syncHelper.processRecords(habitList, habitLogList, noteList, processType)

        } else {
            syncHelper.isNoteSyncsRunning = false
            syncHelper.processRecords(habitList, habitLogList, noteList, processType)

            Log.d("Firebase Syncs", "Error getting documents: ", task.exception)
        }
    }
}
