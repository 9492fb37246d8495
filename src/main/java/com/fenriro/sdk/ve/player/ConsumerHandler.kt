/*
 * Carries player progress and position updates onto the Looper of the thread that created this
 * Handler, then delivers them to a PlaybackCallback.
 */
package com.fenriro.sdk.ve.player

import android.os.Handler
import android.os.Message
import java.lang.ref.WeakReference

class ConsumerHandler(consumer: PlaybackCallback) : Handler(), PlayerCallbacks {
    /**
     * Held weakly, so queued messages do not keep the consumer alive. Once it is collected,
     * incoming messages are dropped.
     */
    private val consumerRef: WeakReference<PlaybackCallback> = WeakReference(consumer)

    override fun postProgress(progress: Int) {
        // what = 1: playback state
        sendMessage(obtainMessage(1, progress, 0))
    }

    override fun postPosition(position: Long) {
        // what = 0: position
        sendMessage(
            obtainMessage(
                0,
                0,
                0,
                position
            )
        )
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        consumerRef.get()?.let { consumer ->
            when (msg.what) {
                // Position travels in obj because arg1 and arg2 are Int and cannot hold a Long.
                0 -> consumer.onPosition(msg.obj as Long)
                1 -> consumer.onPlaybackState(msg.arg1)
                else -> throw IllegalArgumentException("Unknown Message $msg")
            }
        }
    }
}
