/*
 * Stand-in for Firebase Auth's sign-in result (Firebase Auth cannot be reached here): the user
 * signed in.
 */
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
