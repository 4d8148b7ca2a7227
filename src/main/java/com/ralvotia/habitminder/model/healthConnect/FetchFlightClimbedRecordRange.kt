package com.ralvotia.habitminder.model.healthConnect

import b3.r_2
import config.AppConfig
import f3.a_2

fun fetchFlightClimbedRecordRange(
    startTime: java.time.ZonedDateTime,
    endTime: java.time.ZonedDateTime,
) {
    // Both bounds are converted to instants, so the zones only fix the absolute times.
    val request = a_2.a(
        startTime.toInstant(),
        endTime.toInstant(),
    )
    // The read request is built but never executed
    d3.b_2(
        r_2::class,
        request,
        setOf(c3.a_2(AppConfig.getPackageName())),
        false,
    )
}
