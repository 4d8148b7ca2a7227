/*
 * Deletes the Health Connect records linked to one habit log by passing the log's stored Health
 * Connect identifier and the sync type to the manager.
 */
package com.ralvotia.habitminder.model.healthConnect

import com.ralvotia.habitminder.model.dbmodel.HabitLog
import healthconnect.HealthConnectManager
import healthconnect.SyncTypes

suspend fun deleteRecordsSync(
    healthConnectManager: HealthConnectManager,
    logObj: HabitLog,
    syncType: SyncTypes.SyncProcessType,
) {
    healthConnectManager.deleteRecords(
        logObj.healthConnectUUID,
        syncType,
    )
}
