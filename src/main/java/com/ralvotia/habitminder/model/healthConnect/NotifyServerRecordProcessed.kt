/*
 * Passes the sync process to the listener's onSyncComplete, staying on the caller's coroutine
 * context.
 */
package com.ralvotia.habitminder.model.healthConnect

import healthconnect.HealthConnectListener
import healthconnect.SyncTypes.SyncProcessType

suspend fun notifyServerRecordProcessed(
   listener: HealthConnectListener,
    process: SyncProcessType
) {
    listener.onSyncComplete(process)
}
