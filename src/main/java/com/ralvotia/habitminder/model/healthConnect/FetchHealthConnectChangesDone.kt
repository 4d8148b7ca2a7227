/*
 * Tells the listener a sync pass ended with no response and no changes, passing false as the last
 * argument.
 */
package com.ralvotia.habitminder.model.healthConnect

import healthconnect.HealthConnectListener
import healthconnect.SyncTypes

suspend fun fetchHealthConnectChangesDone(listener: HealthConnectListener, syncProcessType: SyncTypes.SyncProcessType){
    listener.onSyncResult(null, false, syncProcessType, false)
}
