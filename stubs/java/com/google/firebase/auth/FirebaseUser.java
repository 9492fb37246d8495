/*
 * Stand-in for a Firebase Auth user (Firebase Auth cannot be reached here): its id, and the email
 * address or phone number its account was made with; re-authenticating and changing the email go
 * to the process's accounts in FirebaseAuth.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final String uid;
    String email;
    String phoneNumber;

    public FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        return FirebaseAuth.getInstance().reauthenticate(this, credential);
    }

    public Task<Void> updateEmail(String newEmail) {
        return FirebaseAuth.getInstance().updateEmail(this, newEmail);
    }
}
