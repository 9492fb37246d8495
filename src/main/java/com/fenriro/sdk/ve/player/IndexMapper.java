/*
 * Maps a window index and a position within it to one int.
 */
package com.fenriro.sdk.ve.player;

public interface IndexMapper {
    int map(int window, int position);
}
