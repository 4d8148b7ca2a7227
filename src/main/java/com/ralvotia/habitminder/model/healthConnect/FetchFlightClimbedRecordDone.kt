/*
 * Declares a suspending top-level function whose body is empty, so calling it has no effect.
 */
package com.ralvotia.habitminder.model.healthConnect

suspend fun fetchFlightClimbedRecordDone() {
}
