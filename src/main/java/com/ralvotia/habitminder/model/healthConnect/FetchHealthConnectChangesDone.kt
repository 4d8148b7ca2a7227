package com.ralvotia.habitminder.model.healthConnect

import healthsync.HealthConnectListener
import healthsync.SyncTypes

/**
 * Reports completion with no response and no change; the final false sets it apart.
 */
suspend fun fetchHealthConnectChangesDone(listener: HealthConnectListener, syncProcessType: SyncTypes.SyncProcessType){
    listener.onSyncResult(null, false, syncProcessType, false)
}
