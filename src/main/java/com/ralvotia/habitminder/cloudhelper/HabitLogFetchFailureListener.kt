package com.ralvotia.habitminder.cloudhelper

import android.util.Log
import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.model.dbmodel.NoteModel
import com.google.android.gms.tasks.OnFailureListener

/**
 * Failure path for the habit log fetch. It clears the running flag and still processes the current
 * lists, so sync continues without this page.
 */
internal class HabitLogFetchFailureListener(
    private val helper: FireStoreSyncsHelper,
    private val habitList: ArrayList<HabitModel>,
    private val habitLogList: ArrayList<HabitLog>,
    private val noteList: ArrayList<NoteModel>,
    private val processType: FireStoreSyncsHelper.SyncProcessType
) : OnFailureListener {

    override fun onFailure(it: Exception) {
        Log.d("sync Process", "ServerData HabitLog Failure Data")
        helper.isHabitLogSyncsRunning = false
        helper.processRecords(habitList, habitLogList, noteList, processType)
    }
}
