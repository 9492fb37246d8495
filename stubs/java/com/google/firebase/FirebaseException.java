/*
 * Stand-in for Firebase's base failure (Firebase cannot be reached here).
 */
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
