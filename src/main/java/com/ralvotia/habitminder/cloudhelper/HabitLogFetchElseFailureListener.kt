/*
 * Failure callback for the alternate habit-log fetch. It logs the failure and clears the helper's
 * habit-log running flag. It then passes the lists it was built with to processRecords unchanged,
 * so the sync goes on with whatever data was already collected.
 */
package com.ralvotia.habitminder.cloudhelper

import android.util.Log
import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.model.dbmodel.NoteModel
import com.google.android.gms.tasks.OnFailureListener

internal class HabitLogFetchElseFailureListener(
    private val helper: FireStoreSyncsHelper,
    private val habitList: ArrayList<HabitModel>,
    private val habitLogList: ArrayList<HabitLog>,
    private val noteList: ArrayList<NoteModel>,
    private val processType: FireStoreSyncsHelper.SyncProcessType
) : OnFailureListener {

    override fun onFailure(it: Exception) {
        Log.d("sync Process", "ELSE ServerData HabitLog Failure Data")
        // The flag is cleared before processRecords runs, so that call sees the habit-log fetch as
        // finished.
        helper.isHabitLogSyncsRunning = false
        helper.processRecords(habitList, habitLogList, noteList, processType)
    }
}
