package com.ralvotia.habitminder.model.healthConnect

import android.util.Log
import healthconnect.HealthConnectListener
import healthconnect.HealthConnectSync.SyncProcessType
import repository.HabitLogRepository
import utils.AppUtils
import utils.DateUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun uploadLocalUpdates(
   process: SyncProcessType,
    model: HealthConnectModel,
    scope: CoroutineScope,
    listener: HealthConnectListener
) {
    val logs = HabitLogRepository.getLocalLogs(process)
    Log.d("HabitMinder: ", "LOCAL DATA SIZE: ${logs.size} ${process}")

    val syncRecordModels: ArrayList<HealthConnectUpdateModel> = arrayListOf()
    // The result maps each habit log id to its record id.
    val updates = model.healthConnectManager.uploadLocalRecords(logs, process)

    // Store the returned record id of every uploaded habit log
    if (updates.size > 0) {
        for (update in updates) {
            val habitLogId = update.key
            val recordId = updates[habitLogId]

            // Logs with a null or empty record id are skipped, so none of their fields are saved.
            if ((recordId != null) && recordId.isNotEmpty()) {
                val deviceId = AppUtils.deviceId()
                val timeStamp = DateUtils.calendarOps.currentTimeZone()

                // attempt starts at 0 for every newly uploaded record.
                syncRecordModels.add(
                    HealthConnectUpdateModel(
                        status = 1,
                        recordId = recordId,
                        deviceId = deviceId,
                        attempt = 0,
                        lastSyncType = 1,
                        syncedDate = timeStamp,
                        habitLogId = habitLogId
                    )
                )
            }
        }

        // Runs only when the manager returned updates. If every id was empty, this gets an empty
        // list.
        HabitLogRepository.saveUpdates(syncRecordModels)
    }

    // Success is reported even when nothing was uploaded. launch returns before the listener runs.
    scope.launch(Dispatchers.Main) {
        listener.onSyncResult(process, true)
    }
}
