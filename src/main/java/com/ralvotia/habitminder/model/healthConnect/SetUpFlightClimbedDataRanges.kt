package com.ralvotia.habitminder.model.healthConnect

import utils.DateUtils
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Date

suspend fun setUpFlightClimbedDataRanges(
) {
    val now = Date()
    // The window starts 30 days before now and ends at now.
    val fromDate: String = DateUtils.calendarOps.formatDateTime(DateUtils.calendarOps.addDays(now, -30))
    val unparsedEndTimeStamp = DateUtils.calendarOps.formatDate(now)

    // Both strings must be in exactly this pattern, or parse throws DateTimeParseException.
    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    val startDateStamp: ZonedDateTime = ZonedDateTime.of(LocalDateTime.parse(fromDate, formatter), ZoneId.systemDefault())
    val endDateStamp: ZonedDateTime = ZonedDateTime.of(LocalDateTime.parse(unparsedEndTimeStamp, formatter), ZoneId.systemDefault())
}
