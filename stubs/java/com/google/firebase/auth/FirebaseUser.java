/*
 * Stand-in for a Firebase Auth user (Firebase Auth cannot be reached here): its id.
 */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    public FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
