/*
 * On a failed habit query, logs and passes the lists it holds straight to processRecords with the
 * same process type, adding nothing to them.
 */
package com.ralvotia.habitminder.cloudhelper

import android.util.Log

import com.google.android.gms.tasks.OnFailureListener

import java.util.ArrayList

import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.model.dbmodel.NoteModel

class ServerHabitFailureListener(private val syncHelper: FireStoreSyncsHelper, private  val habitList: ArrayList<HabitModel>,private  val habitLogList: ArrayList<HabitLog>,private  val noteList: ArrayList<NoteModel>, private val processType: FireStoreSyncsHelper.SyncProcessType):
    OnFailureListener {
    override fun onFailure(it: Exception) {
        Log.d("sync Process", "ServerData Habit Failure Data")
        // isHabitSyncsRunning is left untouched here, so processRecords is reached with the flag
        // as it was.
        syncHelper.processRecords(habitList, habitLogList, noteList, processType)
    }
}
