/*
 * Stand-in for Firebase Auth's wrong-credential failure (Firebase Auth cannot be reached here), such
 * as a wrong SMS code.
 */
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(errorCode, message);
    }
}
