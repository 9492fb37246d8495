/*
 * Stand-in for Firebase Auth's email-and-password credential (Firebase Auth cannot be reached
 * here).
 */
package com.google.firebase.auth;

public class EmailAuthCredential extends AuthCredential {
    final String email;
    final String password;

    EmailAuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
