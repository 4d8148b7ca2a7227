/*
 * Passes a fetched page of records and its page token to the listener unchanged, tagged with the
 * process type the page was fetched for.
 */
package com.ralvotia.habitminder.model.healthConnect

import healthconnect.HealthConnectListener
import healthconnect.SyncTypes

suspend fun emitFetched(
    listener: HealthConnectListener,
    result: ArrayList<Any>,
    pageToken: String,
    processType: SyncTypes.SyncProcessType,
) {
    listener.onDataFetched(result, pageToken, processType)
}
