/*
 * Reacts to a failed habit query on the ELSE sync path by handing the collected lists back to the
 * helper unchanged.
 */
package com.ralvotia.habitminder.cloudhelper

import android.util.Log

import com.google.android.gms.tasks.OnFailureListener

import java.util.ArrayList

import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.model.dbmodel.NoteModel

class ElseServerHabitFailureListener(private val syncHelper: FireStoreSyncsHelper, private  val habitList: ArrayList<HabitModel>,private  val habitLogList: ArrayList<HabitLog>,private  val noteList: ArrayList<NoteModel>, private val processType: FireStoreSyncsHelper.SyncProcessType):
    OnFailureListener {
    override fun onFailure(it: Exception) {
        Log.d("sync Process", "ELSE ServerData Habit Failure Data")
        // The flag is cleared before processRecords is called, so it already reads false during
        // that call, and the lists receive no new habits.
        syncHelper.isHabitSyncsRunning = false
        syncHelper.processRecords(habitList, habitLogList, noteList, processType)
    }
}
