/*
 * Reports a failed sync for the process by launching onSyncResult(process, false) on Main in the
 * given scope, without waiting for it to run.
 */
package com.ralvotia.habitminder.model.healthConnect

import healthconnect.HealthConnectListener
import healthconnect.SyncTypes.SyncProcessType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun uploadLocalUpdatesFailed(
    scope: CoroutineScope,
    listener: HealthConnectListener,
    process: SyncProcessType
) {
    scope.launch(Dispatchers.Main) {
        listener.onSyncResult(process, false)
    }
}
