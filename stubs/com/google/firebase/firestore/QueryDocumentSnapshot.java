// Stand-in for Cloud Firestore's QueryDocumentSnapshot (firebase-firestore is not served): a
// document found by a query, which always exists.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(DocumentReference reference, JsonObject data) {
        super(reference, data);
    }

    @NonNull
    @Override
    public <T> T toObject(Class<T> valueType) {
        return super.toObject(valueType);
    }
}
