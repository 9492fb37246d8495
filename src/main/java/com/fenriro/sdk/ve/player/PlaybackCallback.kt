/*
 * Callback for playback state codes and position updates, with the position as a Long.
 */
package com.fenriro.sdk.ve.player

interface PlaybackCallback {
    fun onPlaybackState(state: Int)

    fun onPosition(position: Long)
}
