/*
 * Builds a Health Connect read request for floors-climbed records between two zoned times, limited
 * to records written under this app's package name.
 */
package com.ralvotia.habitminder.model.healthConnect

import androidx.health.connect.client.records.FloorsClimbedRecord
import androidx.health.connect.client.records.metadata.DataOrigin
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import com.ralvotia.habitminder.util.HMApplication

fun fetchFlightClimbedRecordRange(
    startTime: java.time.ZonedDateTime,
    endTime: java.time.ZonedDateTime,
) {
    // Despite its name, this value is the time-range filter. Converting to Instant fixes each
    // bound to an absolute moment, regardless of zone.
    val request = TimeRangeFilter.between(
        startTime.toInstant(),
        endTime.toInstant(),
    )
    // The read request is built but never executed
    ReadRecordsRequest(
        FloorsClimbedRecord::class,
        request,
        setOf(DataOrigin(HMApplication.instance.packageName)),
        false,
    )
}
