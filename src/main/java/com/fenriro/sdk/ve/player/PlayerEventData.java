/*
 * Holder of the player event type that PlayerListener and PlayerEventSink pass on. Written for the
 * build from those callers; nothing in the tree defines a concrete event.
 */
package com.fenriro.sdk.ve.player;

public final class PlayerEventData {
    public interface Event {
    }
}
