/*
 * Suspend function with an empty body; calling it does nothing and returns.
 */
package com.ralvotia.habitminder.model.healthConnect

suspend fun processServerRecordDone(
) {

}
