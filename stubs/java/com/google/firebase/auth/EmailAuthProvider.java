/*
 * Stand-in for Firebase Auth's email provider (Firebase Auth cannot be reached here): makes the
 * email-and-password credential that re-authenticates a user.
 */
package com.google.firebase.auth;

public class EmailAuthProvider {
    public static AuthCredential getCredential(String email, String password) {
        return new EmailAuthCredential(email, password);
    }
}
