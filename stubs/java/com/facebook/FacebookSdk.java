/*
 * Stand-in for the Facebook SDK's settings (Facebook's services cannot be reached here): it keeps
 * whether app events are logged automatically.
 */
package com.facebook;

public final class FacebookSdk {
    private static boolean autoLogAppEventsEnabled;

    private FacebookSdk() {
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }
}
