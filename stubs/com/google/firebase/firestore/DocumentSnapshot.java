// Stand-in for Cloud Firestore's DocumentSnapshot (firebase-firestore is not served): a copy of one
// document of the in-memory store; toObject maps it onto a class with Gson.
package com.google.firebase.firestore;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

public class DocumentSnapshot {

    private final DocumentReference reference;
    final JsonObject data;

    DocumentSnapshot(DocumentReference reference, JsonObject data) {
        this.reference = reference;
        this.data = data;
    }

    public String getId() {
        return reference.getId();
    }

    @Nullable
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : FirebaseFirestore.getInstance().gson.fromJson(data, valueType);
    }
}
