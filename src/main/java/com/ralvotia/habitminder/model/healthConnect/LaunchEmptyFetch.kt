/*
 * Launches a coroutine on the main dispatcher in the given scope that reports an empty fetch to
 * the listener, returning without waiting for it.
 */
package com.ralvotia.habitminder.model.healthConnect

import healthconnect.HealthConnectListener
import healthconnect.SyncTypes
import kotlinx.coroutines.launch

fun launchEmptyFetch(
    coroutineScope: kotlinx.coroutines.CoroutineScope,
    listener: HealthConnectListener,
    processType: SyncTypes.SyncProcessType,
) {
    coroutineScope.launch(kotlinx.coroutines.Dispatchers.Main) {
        emitEmptyFetch(listener, processType)
    }
}
