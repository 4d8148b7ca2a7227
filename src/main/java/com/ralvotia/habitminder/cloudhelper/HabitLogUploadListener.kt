/*
 * Completion callback for a habit-log batch upload. On success it marks each uploaded log as
 * synced in the local database, one update per entry. Both outcomes end with syncCompleted for the
 * given process type.
 */
package com.ralvotia.habitminder.cloudhelper

import android.util.Log
import com.ralvotia.habitminder.helper.dbhelper.UpdateRecords
import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

internal class HabitLogUploadListener(
    private val helper: FireStoreSyncsHelper,
    private val habitLogList: ArrayList<HabitLog>,
    private val processType: FireStoreSyncsHelper.SyncProcessType
) : OnCompleteListener<Void> {

    override fun onComplete(it: Task<Void>) {
        Log.d("sync Process", "HabitLog Completion Method Call")
        if (it.isSuccessful) {
            for (index in 0 until habitLogList.size) {
                // A fresh HabitLog that holds only uniqueId, isArchived and the two sync flags is
                // what updateSyncHabitLog receives for each entry.
                val habitLogModel = HabitLog()
                habitLogModel.uniqueId = habitLogList[index].uniqueId
                habitLogModel.isArchived = habitLogList[index].isArchived
                habitLogModel.isCloudKitUpdate = 0
                habitLogModel.isCloudKitSync = 1
                UpdateRecords.updateSyncHabitLog(habitLogModel)
            }
            helper.syncCompleted(processType)
        } else {
            // Failure still calls syncCompleted, so the local rows keep their earlier sync flags.
            Log.d("sync Process", "HabitLog not sucessful" + it.exception!!)
            helper.syncCompleted(processType)
        }
    }
}
