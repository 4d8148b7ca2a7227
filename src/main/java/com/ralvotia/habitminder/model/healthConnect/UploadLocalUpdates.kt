/*
 * Uploads the locally stored habit logs for one sync process to Health Connect, then saves the
 * record ids that come back. The manager's uploadLocalRecords returns a map from habit log id to
 * record id. Each usable entry becomes a HealthConnectUpdateModel, and all of them are saved in
 * one call. At the end the listener is told of success on the Main dispatcher, even when nothing
 * was uploaded.
 */
package com.ralvotia.habitminder.model.healthConnect

import android.util.Log
import healthconnect.HealthConnectListener
import healthconnect.SyncTypes.SyncProcessType
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords
import com.ralvotia.habitminder.helper.dbhelper.UpdateRecords
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.util.HMApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun uploadLocalUpdates(
   process: SyncProcessType,
    model: HealthConnectModel,
    scope: CoroutineScope,
    listener: HealthConnectListener
) {
    val logs = FetchRecords.getLocalLogs(process)
    Log.d("HabitMinder: ", "LOCAL DATA SIZE: ${logs.size} ${process}")

    val syncRecordModels: ArrayList<HealthConnectUpdateModel> = arrayListOf()
    val updates = model.healthConnectManager.uploadLocalRecords(logs, process)

    // Store the returned record id of every uploaded habit log
    if (updates.size > 0) {
        for (update in updates) {
            val habitLogId = update.key
            val recordId = updates[habitLogId]

            // A null or empty record id gives no update row for that log.
            if ((recordId != null) && recordId.isNotEmpty()) {
                // The app's package name is stored as the device id.
                val deviceId = HMApplication.instance.packageName
                val timeStamp = DateConvertHelper.getCurrentDate()

                // The log is marked as synced to Health Connect (1) and, with isCloudKitSync 0 and
                // isCloudKitUpdate 1, as due for a cloud upload.
                syncRecordModels.add(
                    HealthConnectUpdateModel(
                        1,
                        recordId,
                        deviceId,
                        0,
                        1,
                        timeStamp,
                        habitLogId
                    )
                )
            }
        }

        // If every entry was skipped, this saves an empty list.
        UpdateRecords.saveUpdates(syncRecordModels)
    }

    // launch returns at once, so this function can finish before the listener runs.
    scope.launch(Dispatchers.Main) {
        listener.onSyncResult(process, true)
    }
}
