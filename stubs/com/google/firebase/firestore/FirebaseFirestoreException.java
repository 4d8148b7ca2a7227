// Stand-in for Cloud Firestore's FirebaseFirestoreException (firebase-firestore is not served):
// the error type a snapshot listener is told of; the in-memory store raises none.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
}
