package com.ralvotia.habitminder.cloudhelper

import android.util.Log
import com.ralvotia.habitminder.helper.dbhelper.UpdateRecords
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Completion callback for a habit batch upload. On success each habit in the list gets a local
 * update through updateSyncHabit, and both branches then call syncCompleted. The upload result
 * carries no data, so the list passed in decides which rows are updated.
 */
internal class HabitUploadListener(
    private val helper: FireStoreSyncsHelper,
    private val habitList: ArrayList<HabitModel>,
    private val processType: FireStoreSyncsHelper.SyncProcessType
) : OnCompleteListener<Void> {

    override fun onComplete(it: Task<Void>) {
        if (it.isSuccessful) {
            for (index in 0 until habitList.size) {
                // Each update object copies only uniqueId and isArchived from the uploaded habit
                // and sets cloudKitUpdate to 0 and cloudKitSync to 1.
                val habitModel = HabitModel()
                habitModel.uniqueId = habitList[index].uniqueId
                habitModel.isArchived = habitList[index].isArchived
                habitModel.cloudKitUpdate = 0
                habitModel.cloudKitSync = 1
                UpdateRecords.updateSyncHabit(habitModel)
            }

            helper.syncCompleted(processType)
        } else {
            Log.d("sync Process", "Habit not sucessful" + it.exception!!)
            helper.syncCompleted(processType)
        }
    }
}
