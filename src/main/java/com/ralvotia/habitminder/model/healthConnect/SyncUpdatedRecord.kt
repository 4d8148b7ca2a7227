/*
 * Syncs one habit log with Health Connect by giving the manager a one-second window that starts at
 * the log's timestamp.
 */
package com.ralvotia.habitminder.model.healthConnect

import com.ralvotia.habitminder.model.dbmodel.HabitLog
import healthconnect.SyncTypes.SyncProcessType
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

suspend fun syncUpdatedRecord(
    habitLog: HabitLog,
    model: HealthConnectModel,
    process: SyncProcessType
) {
    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    // datesString must be in "yyyy-MM-dd HH:mm:ss" form, or parse throws.
    val dateStart: ZonedDateTime = ZonedDateTime.of(LocalDateTime.parse(habitLog.datesString, formatter), ZoneId.systemDefault())
    // For example, 08:30:00 gives a window ending at 08:30:01.
    val dateEnd: ZonedDateTime = dateStart.plusSeconds(1)

    model.healthConnectManager.syncRecords(dateStart, dateEnd, habitLog, process)
}
