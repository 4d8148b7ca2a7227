// Stand-in for Cloud Firestore's WriteBatch (firebase-firestore is not served): collects set()
// writes and applies them all at once to the in-memory store on commit().
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class WriteBatch {

    private final FirebaseFirestore firestore;
    private final List<DocumentReference> references = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference documentRef, Object data) {
        references.add(documentRef);
        values.add(data);
        return this;
    }

    public Task<Void> commit() {
        firestore.commit(references, values);
        return Tasks.forResult(null);
    }
}
