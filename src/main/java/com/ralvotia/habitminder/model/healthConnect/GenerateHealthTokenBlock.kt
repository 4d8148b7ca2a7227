/*
 * Maps a sync type to the one Health Connect record class it needs and asks the manager for access
 * to it. Water uses HydrationRecord, burned calories uses ActiveCaloriesBurnedRecord, walk uses
 * StepsRecord, flight climbed uses FloorsClimbedRecord, and activity session uses
 * ExerciseSessionRecord. Each branch passes a one-element set together with appData and the sync
 * type. Any other sync type falls through to an empty branch and requests nothing.
 */
package com.ralvotia.habitminder.model.healthConnect

import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.FloorsClimbedRecord
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.records.StepsRecord
import com.ralvotia.habitminder.util.HMApplication
import healthconnect.SyncTypes

suspend fun generateHealthTokenBlock (syncProcessType: SyncTypes.SyncProcessType, model: HealthConnectModel, appData: HMApplication){
    // To support a new sync type, add a branch here; otherwise the else branch skips it without
    // any error.
    when(syncProcessType){
        SyncTypes.SyncProcessType.WATER_TYPE -> {
            val permissions = setOf(HydrationRecord::class)
            model.healthConnectManager.requestRecordAccess(permissions, appData, syncProcessType)
        }

        SyncTypes.SyncProcessType.BURNED_CALORIES_TYPE -> {
            val permissions = setOf(ActiveCaloriesBurnedRecord::class)
            model.healthConnectManager.requestRecordAccess(permissions, appData, syncProcessType)
        }

        SyncTypes.SyncProcessType.WALK_TYPE -> {
            val permissions = setOf(StepsRecord::class)
            model.healthConnectManager.requestRecordAccess(permissions, appData, syncProcessType)
        }

        SyncTypes.SyncProcessType.FLIGHT_CLIMBED_TYPE -> {
            val permissions = setOf(FloorsClimbedRecord::class)
            model.healthConnectManager.requestRecordAccess(permissions, appData, syncProcessType)
        }

        SyncTypes.SyncProcessType.ACTIVITY_SESSION_TYPE -> {
            val permissions = setOf(ExerciseSessionRecord::class)
            model.healthConnectManager.requestRecordAccess(permissions, appData, syncProcessType)
        }
        else -> {

        }
    }
}
