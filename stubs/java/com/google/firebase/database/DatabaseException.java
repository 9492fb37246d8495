/*
 * Stand-in for Firebase Realtime Database's DatabaseException (the library is not served): the unchecked error the
 * database pieces throw for invalid data.
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
