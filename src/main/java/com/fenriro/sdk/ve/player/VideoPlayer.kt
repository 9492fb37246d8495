/*
 * Contract for the editor's video player. Callers configure the surface, records, music effects,
 * speed and volume. They drive playback through start, pause, resume, stop and release, and read
 * the current position back with getPlayerState.
 */
package com.fenriro.sdk.ve.player

import android.os.ParcelUuid
import android.view.Surface
import unnamed.TimeBundle
import unnamed.VideoRecord

interface VideoPlayer {
    fun setCallback(callback: Notifier?)
    fun getListener(): TimeBundle?
    fun setSpeed(speed: Float)
    fun setMuted(mute: Boolean)
    fun setVolume(volume: Float)
    val transformMatrix: FloatArray?
    fun setEffectVolume(trackId: ParcelUuid, volume: Float)
    fun setResolutionProvider(mediaResolutionProvider: SeekStrategy)
    fun setMusicEffect(musicData: MusicEffect)
    fun setIndices(indices: IntArray)
    /**
     * The output surface is supplied together with the records to be drawn on it.
     */
    fun setSurface(surface: Surface, editedVideoRecords: List<VideoRecord>)
    fun setTrackId(trackId: ParcelUuid)
    fun setEffects(effects: List<MusicEffect>)
    fun reset()
    fun stop()
    fun pause()
    fun setListener(listener: TimeBundle?)
    fun start()
    fun resume()
    fun release()

    fun getPlayerState(): WindowPositionDuration?
}
