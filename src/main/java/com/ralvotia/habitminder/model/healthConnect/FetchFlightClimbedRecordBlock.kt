/*
 * Builds a local-day time window for a habit log and fetches floors-climbed records for that
 * window through the model's permission-checked runner. The log's date goes to DateConvertHelper
 * for start and end strings, which are parsed and placed in the device zone.
 */
package com.ralvotia.habitminder.model.healthConnect

import com.ralvotia.habitminder.model.dbmodel.HabitLog
import healthconnect.SyncTypes
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * Syncs floors climbed for the whole local calendar day of the log. datesString must not be
 * null, or the !! throws.
 */
suspend fun fetchFlightClimbedRecordBlock(logObj: HabitLog, model: HealthConnectModel, syncProcessType: SyncTypes.SyncProcessType){
    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    val date = logObj.datesString!!
    val startDateString = DateConvertHelper.startOfDay(date)
    val endDateString = DateConvertHelper.endOfDay(date)

    // The helper strings must match the "yyyy-MM-dd HH:mm:ss" pattern exactly, or
    // LocalDateTime.parse throws a DateTimeParseException.
    val localStartDate = LocalDateTime.parse(startDateString, formatter)
    val localEndDate = LocalDateTime.parse(endDateString, formatter)
    val targetZone = ZoneId.systemDefault()

    // ZonedDateTime.of shifts a local time that falls in a daylight-saving gap to a valid instant,
    // so day edges may move.
    val startDate = ZonedDateTime.of(localStartDate, targetZone)
    val endDate = ZonedDateTime.of(localEndDate, targetZone)

    // The fetch runs only inside this wrapper, and the failure callback here does nothing.
    model.tryWithPermissionsCheck(
        block = {
            fetchFlightClimbedRecordRange(startDate, endDate)
        },
        onFailure = { },
        syncProcessType = syncProcessType
    )
}
