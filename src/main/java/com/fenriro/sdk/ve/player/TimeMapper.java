/*
 * Turns a time given within a window (one clip of the timeline) into a position on the whole
 * timeline.
 */
package com.fenriro.sdk.ve.player;

public interface TimeMapper {
    int toAbsolutePosition(int window, int position);
}
