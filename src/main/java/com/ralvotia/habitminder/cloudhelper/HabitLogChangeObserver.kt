/*
 * Firestore event listener whose only job is to call startSyncProcess on the helper whenever its
 * query reports a change or an error.
 */
package com.ralvotia.habitminder.cloudhelper

import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot

internal class HabitLogChangeObserver(
    private val helper: FireStoreSyncsHelper
) : EventListener<QuerySnapshot> {

    /**
     * The snapshot and the error are both unused; every call leads to a new sync attempt.
     */
    override fun onEvent(snapshot: QuerySnapshot?, e: FirebaseFirestoreException?) {
        helper.startSyncProcess()
    }
}
