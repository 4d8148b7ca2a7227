/*
 * Snapshot listener for the query it is registered on: each event, including an error event,
 * restarts the sync through the helper, and the snapshot is never read.
 */
package com.ralvotia.habitminder.cloudhelper

import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot

internal class HabitChangeObserver(
    private val helper: FireStoreSyncsHelper
) : EventListener<QuerySnapshot> {

    /**
     * Both arguments are ignored, so a failed listen triggers the same sync as a real change.
     */
    override fun onEvent(snapshot: QuerySnapshot?, e: FirebaseFirestoreException?) {
        helper.startSyncProcess()
    }
}
