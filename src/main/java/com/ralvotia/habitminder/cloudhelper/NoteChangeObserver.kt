/*
 * Event listener that calls startSyncProcess on the helper for every snapshot or error its note
 * query delivers, without looking at either.
 */
package com.ralvotia.habitminder.cloudhelper

import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot

internal class NoteChangeObserver(
    private val helper: FireStoreSyncsHelper
) : EventListener<QuerySnapshot> {

    override fun onEvent(snapshot: QuerySnapshot?, e: FirebaseFirestoreException?) {
        helper.startSyncProcess()
    }
}
