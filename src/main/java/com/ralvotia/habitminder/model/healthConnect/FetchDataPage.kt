/*
 * Fetches one page of Health Connect records for a given sync type and delivers it to the listener
 * on the main dispatcher. It first looks up the stored token for that type and asks the model to
 * generate one if none is saved. It then parses the two date strings into zoned times and calls
 * the manager's page method for that type. Finally it launches emitFetched with the records and
 * the next page token.
 */
package com.ralvotia.habitminder.model.healthConnect

import com.ralvotia.habitminder.util.HMApplication
import healthconnect.HealthConnectListener
import healthconnect.SyncTypes
import kotlinx.coroutines.launch
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper

suspend fun fetchDataPage(
    processType: SyncTypes.SyncProcessType,
    appData: HMApplication,
    healthConnectModel: HealthConnectModel,
    startDateString: String,
    endDateString: String,
    pageToken: String,
    coroutineScope: kotlinx.coroutines.CoroutineScope,
    listener: HealthConnectListener,
) {
    val stringPrefKey = PrefrenceHelper.getPrefKey(
        processType
    )
    val token = appData.getStringPref(
        stringPrefKey
    )
    // The stored token is only checked for emptiness here. The page request below uses the
    // pageToken argument, not this value.
    if (token.isEmpty()) {
        healthConnectModel.generateHealthToken(
            appData,
            processType
        )
    }

    // Both strings must match this pattern exactly: a four-digit year, two-digit month and day, a
    // space, then 24-hour time with seconds. Any other format makes LocalDateTime.parse throw
    // before any fetch starts.
    val formatter = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    // The parsed local time is placed in the device's default zone, so the same strings map to
    // different instants on devices set to different zones.
    val startTime = java.time.ZonedDateTime.of(java.time.LocalDateTime.parse(startDateString, formatter), java.time.ZoneId.systemDefault())
    val endTime = java.time.ZonedDateTime.of(java.time.LocalDateTime.parse(endDateString, formatter), java.time.ZoneId.systemDefault())

    // These defaults are kept for any process type that has no branch below. Such types emit an
    // empty list and a blank next-page token.
    var result: ArrayList<Any> = ArrayList()
    var nextPageToken = ""
    when (processType) {
        // Each branch follows the same steps. It converts the range to instants, passes the
        // caller's page token, and unpacks the returned pair into records and the next page token.
        SyncTypes.SyncProcessType.WATER_TYPE -> {
            // Fetch water records with provided token
            val resultToken = healthConnectModel.healthConnectManager.waterPage(
                startTime.toInstant(),
                endTime.toInstant(),
                pageToken
            )
            result = resultToken.first
            nextPageToken = resultToken.second
        }
        SyncTypes.SyncProcessType.BURNED_CALORIES_TYPE -> {
            // Fetch burned calories records with provided token
            val resultToken = healthConnectModel.healthConnectManager.burnedCaloriesPage(
                startTime.toInstant(),
                endTime.toInstant(),
                pageToken
            )
            result = resultToken.first
            nextPageToken = resultToken.second
        }
        SyncTypes.SyncProcessType.WALK_TYPE -> {
            // Fetch walking distance records with provided token
            val resultToken = healthConnectModel.healthConnectManager.walkPage(
                startTime.toInstant(),
                endTime.toInstant(),
                pageToken
            )
            result = resultToken.first
            nextPageToken = resultToken.second
        }
        SyncTypes.SyncProcessType.ACTIVITY_SESSION_TYPE -> {
            // Fetch activity session records with provided token
            val resultToken = healthConnectModel.healthConnectManager.activitySessionPage(
                startTime.toInstant(),
                endTime.toInstant(),
                pageToken
            )
            result = resultToken.first
            nextPageToken = resultToken.second
        }
        SyncTypes.SyncProcessType.FLIGHT_CLIMBED_TYPE -> {
            // Fetch flights climbed records with provided token
            val resultToken = healthConnectModel.healthConnectManager.flightsClimbedPage(
                startTime.toInstant(),
                endTime.toInstant(),
                pageToken
            )
            result = resultToken.first
            nextPageToken = resultToken.second
        }
        else -> {}
    }
    // The listener is called from a newly launched coroutine on the main dispatcher, so this
    // function returns without waiting for delivery.
    coroutineScope.launch(kotlinx.coroutines.Dispatchers.Main) {
        emitFetched(listener, result, nextPageToken, processType)
    }
}
