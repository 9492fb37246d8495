/*
 * Interface for driving a single player: listener, volume, music effects, seeking, play and pause,
 * identity and release, plus the position update inherited from PlayerBase.
 */
package com.fenriro.sdk.ve.player

import android.os.ParcelUuid
import com.google.android.exoplayer2.SeekParameters

/**
 * Implementations must also provide onPositionUpdate, and getId returns a ParcelUuid, so the id can
 * be carried in Android parcels.
 */
internal interface PlayerControls : PlayerBase {
    /**
     * Set the player's seek parameters
     *
     * @param listener player listener
     */
    fun setListener(listener: SeekParameters)

    /**
     * Set a volume to player
     */
    fun setVolume(volume: Float)

    /**
     * Add music effect.
     */
    fun addMusicEffect(audioEffect: MusicEffect)

    /**
     * Seek to specific position
     */
    fun seekTo(position: Long)

    /**
     * Set a start position
     */
    fun setStartPosition(position: Long)

    /**
     * Start or resume playing
     */
    fun play()

    /**
     * Pause playing
     */
    fun pause()

    /**
     * @return id of the player
     */
    fun getId(): ParcelUuid

    /**
     * Releases the player
     */
    fun release()
}
