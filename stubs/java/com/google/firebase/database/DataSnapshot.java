/*
 * Stand-in for Firebase Realtime Database's DataSnapshot (the library is not served): the value at
 * a path of the in-memory tree when it was read (a map for a path with children).
 */
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** The value as the type the indicator names (a map of children stays a map). */
    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> t) {
        return (T) value;
    }
}
