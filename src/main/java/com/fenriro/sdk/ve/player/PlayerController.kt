/*
 * Public contract for the editor's playback engine: initialize must succeed before the other calls
 * do any work, after which sources, music effects, visual effects, surfaces and seeking are driven
 * through it until release. Positions are Int here, and several methods take an Int target or
 * handler code whose meaning is set by the implementation.
 */
package com.fenriro.sdk.ve.player

import android.os.ParcelUuid
import android.view.SurfaceHolder
import com.fenriro.sdk.core.gl.Viewport
import java.util.UUID
import unnamed.TimelineEntry
import unnamed.ExportProfile
import unnamed.Identifiable
import unnamed.VideoRecord

interface PlayerController {

    /**
     * Declared to throw PlayerException when setup fails, and the listener passed here receives
     * renderer messages.
     */
    @Throws(PlayerException::class)
    fun initialize(
        playerMessageConsumer: RendererListener,
        maskRendererFactory: ExportProfile,
        multithreaded: Boolean
    )

    fun release()

    fun setVideoRecords(videoRecordList: List<VideoRecord>)

    fun setMusicEffects(effects: List<MusicEffect>)

    fun setMessageHandler(messageHandler: Int)

    fun setRepeatEnabled(repeatEnabled: Boolean)

    fun setSeekStrategy(strategy: SeekStrategy)

    fun start()

    fun startPlayback()

    fun pausePlayback()

    /**
     * Plays the engine from where it stands; pause stops it there.
     */
    fun play()

    fun pause()

    fun stopPlayback()

    fun stop()

    fun attachSurface(surfaceHolder: SurfaceHolder)

    fun getGlRenderer(): Viewport?

    fun pauseRendering()

    fun attachPreviewSurface(surfaceHolder: SurfaceHolder)

    fun applyEffect(effectTarget: Int, effect: TimelineEntry<*>)

    fun applyEffectDrawable(effectTarget: Int, effectDrawable: Identifiable)

    fun clearEffects()

    fun addMusicEffect(musicEffect: MusicEffect)

    fun removeMusicEffect(musicEffectId: ParcelUuid)

    fun setMusicEffectTrack(trackIndex: Int, musicEffectId: UUID?, isLooping: Boolean)

    /**
     * Position defaults to 0, as it does in pauseAndSeekTo.
     */
    fun requestDurationAndSeekTo(position: Int = 0)

    fun resetPlayback()

    fun seekTo(position: Int, playing: Boolean, pause: Boolean)

    fun pauseAndSeekTo(position: Int = 0)

    fun flushRendering()

    fun setVolume(volume: Float)

    fun setMuted(isMuted: Boolean)

    /**
     * Plays, applying the effect being held while it plays when enabled.
     */
    fun playAlongWithEffect(enabled: Boolean)

    /**
     * Takes the colour (type 0) effect off the video.
     */
    fun removeMask()

    /**
     * Ends the held mask, visual or time effect at the current frame.
     */
    fun stopMaskEffect()

    fun stopVisualEffect()

    fun stopTimeEffect()

    /**
     * Takes the effect with this uuid off the stack of its type; refresh also tells the listener.
     */
    fun removeEffect(type: Int, uuid: UUID, refresh: Boolean)

    fun detachSurface(surfaceHolder: SurfaceHolder)

    /**
     * 0 plays forward, 1 backward.
     */
    fun setPlaybackMode(mode: Int)

    /**
     * The GL viewport; null before initialize and after release.
     */
    val renderSize: Viewport?
}
