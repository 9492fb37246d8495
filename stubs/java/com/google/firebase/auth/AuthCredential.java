/*
 * Stand-in for a Firebase Auth credential (Firebase Auth cannot be reached here).
 */
package com.google.firebase.auth;

public abstract class AuthCredential {
}
