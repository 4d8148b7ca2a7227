/*
 * Writes a habit log to Health Connect over the sync range derived from the log. A new record's ID
 * is saved against the log's uniqueId. Only floors-climbed logs that already hold a Health Connect
 * UUID can update in place. If that stored record no longer exists, a new one is inserted instead.
 */
package com.ralvotia.habitminder.model.healthConnect

import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.helper.dbhelper.UpdateRecords
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import healthconnect.SyncTypes

suspend fun insertHealthConnectDataBlock(syncProcessType: SyncTypes.SyncProcessType, logObj: HabitLog, model: HealthConnectModel){
    val syncRange = DateConvertHelper.getSyncRange(logObj)
    val startTime = syncRange.first
    val endTime = syncRange.second
    // A new record is inserted when the log has no stored UUID, or for any sync type other than
    // FLIGHT_CLIMBED_TYPE.
    if(logObj.healthConnectUUID.length <=0 || syncProcessType != SyncTypes.SyncProcessType.FLIGHT_CLIMBED_TYPE){
        val healthConnectId = model.healthConnectManager.insertRecord(startTime, endTime, logObj, syncProcessType)
        // uniqueId must not be null, or the !! throws.
        UpdateRecords.saveHealthConnectId(healthConnectId, logObj.uniqueId!!)

    }else if(model.healthConnectManager.recordExists(logObj.healthConnectUUID)){
        // An update returns no new ID, so the saved ID is left unchanged.
        model.updateRecords(logObj, syncProcessType)
    }else{
        val healthConnectId = model.healthConnectManager.insertRecord(startTime, endTime, logObj, syncProcessType)
        UpdateRecords.saveHealthConnectId(healthConnectId, logObj.uniqueId!!)
    }
}
