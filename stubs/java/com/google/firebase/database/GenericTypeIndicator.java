/*
 * Stand-in for Firebase Realtime Database's GenericTypeIndicator (the library is not served): an
 * anonymous subclass names the generic type a snapshot is read as.
 */
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
