/*
 * Sink for playback state and position updates, implemented by ConsumerHandler.
 */
package com.fenriro.sdk.ve.player

interface PlayerCallbacks {
    fun postProgress(progress: Int)
    fun postPosition(position: Long)
}
