/*
 * Static holder for report, which takes a PlayerListener and a Throwable.
 */
package com.fenriro.sdk.ve.player;

public final class PlayerErrors {
    public static void report(PlayerListener listener, Throwable e) {}
}
