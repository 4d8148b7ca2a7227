package com.ralvotia.habitminder.model.healthConnect

import com.ralvotia.habitminder.model.dbmodel.HabitLog
import repository.HabitModelUpdater
import healthsync.SyncTypes
import utils.AppUtils
import utils.DateUtils

suspend fun insertHealthConnectDataBlock(syncProcessType: SyncTypes.SyncProcessType, logObj: HabitLog, model: HealthConnectModel){
    val syncRange = DateUtils.CalendarDatesOps.getSyncRange(syncProcessType, logObj)
    val startTime = syncRange.first
    val endTime = syncRange.second
    // Every type but flights climbed always inserts a new record. Flights climbed reuses its
    // stored UUID: update when that record still exists, otherwise insert and save the new id.
    if(logObj.getHealthConnectUUID().length <=0 || syncProcessType != SyncTypes.SyncProcessType.FLIGHT_CLIMBED_TYPE){
        val healthConnectId = model.healthConnectManager.insertRecord(startTime, endTime, logObj, syncProcessType)
        // getUniqueId() must not be null, or the !! throws.
        HabitModelUpdater.saveHealthConnectId(healthConnectId, logObj.getUniqueId()!!, AppUtils.currentUserId())

    }else if(model.healthConnectManager.recordExists(logObj.getHealthConnectUUID())){
        model.updateRecords(logObj, syncProcessType)
    }else{
        val healthConnectId = model.healthConnectManager.insertRecord(startTime, endTime, logObj, syncProcessType)
        HabitModelUpdater.saveHealthConnectId(healthConnectId, logObj.getUniqueId()!!, AppUtils.currentUserId())
    }
}
