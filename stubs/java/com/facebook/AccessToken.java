/*
 * Stand-in for a Facebook access token. Facebook Login cannot be reached here, so no one is ever
 * logged in to Facebook and there is no current token.
 */
package com.facebook;

public final class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public String getToken() {
        return token;
    }
}
