/*
 * Sends records received from the server to the model. Activity sessions go to their own
 * processing path, and other types are stored under their exercise type name.
 */
package com.ralvotia.habitminder.model.healthConnect

import android.util.Log
import com.ralvotia.habitminder.util.HMApplication
import constants.ExerciseType
import healthconnect.SyncTypes

suspend fun processServerRecordBlock(processType: SyncTypes.SyncProcessType, model: HealthConnectModel, list: List<Any>, appData: HMApplication) {
    Log.d("HabitMinder: ", "START PROCESS SERVER RECORD "+processType)
    if(processType == SyncTypes.SyncProcessType.ACTIVITY_SESSION_TYPE){
        model.processActivitySessionData(list, appData)
    }else {
        val type = ExerciseType.getTypeName(processType)
        // An empty name means the sync type has no exercise mapping, so the list is dropped
        // without any error.
        if (type.isNotEmpty()) {
            model.processInsertOrUpdate(list, appData, type)
        }
    }
}
