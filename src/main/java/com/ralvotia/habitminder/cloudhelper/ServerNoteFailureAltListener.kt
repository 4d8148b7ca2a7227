/*
 * On a failed note query, clears isNoteSyncsRunning and forwards the habit, habit-log and note
 * lists unchanged to processRecords with the same process type. No note from this query is added
 * and nothing is logged.
 */
package com.ralvotia.habitminder.cloudhelper

import com.google.android.gms.tasks.OnFailureListener

import java.util.ArrayList

import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.model.dbmodel.NoteModel

class ServerNoteFailureAltListener(private val syncHelper: FireStoreSyncsHelper, private  val habitList: ArrayList<HabitModel>,private  val habitLogList: ArrayList<HabitLog>, private  val noteList: ArrayList<NoteModel>,private val processType: FireStoreSyncsHelper.SyncProcessType):
    OnFailureListener {
    override fun onFailure(it: Exception) {
        syncHelper.isNoteSyncsRunning = false
        syncHelper.processRecords(habitList, habitLogList, noteList, processType)
    }
}
