/*
 * Exposes a signature validity flag; with no setter here, it defaults to false.
 */
package com.cylelix.shortvideoapp.model;

public class Response {
    private boolean isValidSignature;

    public boolean isValidSignature() {
        return isValidSignature;
    }
}
