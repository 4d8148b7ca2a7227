/*
 * Builds a range from thirty days before now up to now, as zoned timestamps in the device's
 * default time zone.
 */
package com.ralvotia.habitminder.model.healthConnect

import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Date

suspend fun setUpFlightClimbedDataRanges(
) {
    val now = Date()
    // The start is the current date text shifted by -30 days.
    val fromDate: String = DateConvertHelper.addDay(DateConvertHelper.convertHistoryAdded(now), -30)
    val unparsedEndTimeStamp = DateConvertHelper.convertHistoryAdded(now)

    // Both strings must match this pattern, or parse throws DateTimeParseException.
    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    // LocalDateTime carries no zone, so each value is pinned to the system default zone.
    val startDateStamp: ZonedDateTime = ZonedDateTime.of(LocalDateTime.parse(fromDate, formatter), ZoneId.systemDefault())
    val endDateStamp: ZonedDateTime = ZonedDateTime.of(LocalDateTime.parse(unparsedEndTimeStamp, formatter), ZoneId.systemDefault())
}
