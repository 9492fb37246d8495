/*
 * Stand-in for Firestore's error type (see FirebaseFirestore); the in-memory store raises none.
 */
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
