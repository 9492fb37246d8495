/*
 * Stand-in for Firebase Realtime Database's ValueEventListener (the library is not served): told
 * the value at its path when added and after each change, or that it was cancelled.
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
