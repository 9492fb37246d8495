/*
 * Callback with no arguments and no result, invoked through run.
 */
package com.fenriro.sdk.ve.player;

public interface Notifier {
    void run();
}
