/*
 * Sends an empty fetch result to the listener: a new empty list and a blank page token, tagged
 * with the given process type.
 */
package com.ralvotia.habitminder.model.healthConnect

import healthconnect.HealthConnectListener
import healthconnect.SyncTypes

suspend fun emitEmptyFetch(
    listener: HealthConnectListener,
    processType: SyncTypes.SyncProcessType,
) {
    listener.onDataFetched(ArrayList<Any>(), "", processType)
}
