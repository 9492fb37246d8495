/*
 * Implements PlayerController by posting each call as a message to the handler of a PlayerThread,
 * so the controller keeps no playback state beyond these references. initialize builds the thread
 * and its handler and registers a listener, and release posts a quit message and drops both
 * references. Every other method uses a null-safe call, so before initialize or after release it
 * does nothing instead of throwing.
 */
package com.fenriro.sdk.ve.player

import android.os.ParcelUuid
import android.view.SurfaceHolder
import com.fenriro.sdk.core.FrameSizeProvider
import com.fenriro.sdk.core.gl.Viewport
import java.util.UUID
import unnamed.TimelineEntry
import unnamed.ExportProfile
import unnamed.Identifiable
import unnamed.VideoRecord

internal class PlayerControllerImpl(
    private val mediaSizeResolver: FrameSizeProvider,
    private val playerWrapper: VideoPlayer
) : PlayerController {

    /**
     * Owns the surfaces and the GL viewport, and is null until initialize and again after release.
     */
    private var playerThread: PlayerThread? = null
    /**
     * Message sink for the player thread, through which all control calls go.
     */
    private var player: PlayerThreadHandler? = null
    /**
     * Wraps the RendererListener from initialize, and setMessageHandler resends this same object
     * with a new code.
     */
    private var messageHandler: PlaybackListener? = null
    override fun setVideoRecords(videoRecordList: List<VideoRecord>) {
        player?.sendSources(videoRecordList)
    }

    @Throws(PlayerException::class)
    override fun initialize(
        playerMessageConsumer: RendererListener,
        maskRendererFactory: ExportProfile,
        multithreaded: Boolean
    ) {
        // Any Throwable, including errors from reading the video size or from building the thread,
        // is rethrown as PlayerException, and fields assigned before the failure stay set.
        try {
            messageHandler = RendererListenerHandler(playerMessageConsumer)
            val thread = PlayerThread(maskRendererFactory, mediaSizeResolver.getVideoSize(), playerWrapper, multithreaded)
            playerThread = thread
            player = thread.startWithHandler()
            // The listener is registered with code 0 as soon as the handler exists, before any
            // other message can be posted.
            player?.sendListenerUpdate(messageHandler, 0)
        } catch (e: Throwable) {
            throw PlayerException(e)
        }
    }

    override fun setMusicEffects(effects: List<MusicEffect>) {
        player?.sendTracks(effects)
    }

    override fun start() {
        player?.sendStopPlayback()
    }

    override fun addMusicEffect(musicEffect: MusicEffect) {
        player?.sendFrameRequest(musicEffect)
    }

    override fun setSeekStrategy(strategy: SeekStrategy) {
        player?.sendSpeed(strategy)
    }

    override fun startPlayback() {
        player?.sendFlush()
    }

    override fun stopPlayback() {
        player?.sendClear()
    }

    override fun stop() {
        // Code 10: PlayerThread.handlePause pauses the engine; the listener stays attached.
        player?.sendPrepare()
    }

    override fun removeMusicEffect(musicEffectId: ParcelUuid) {
        player?.sendSelectUuid(musicEffectId)
    }

    override fun pausePlayback() {
        player?.sendStop()
    }

    override fun play() {
        // Code 9: PlayerThread.handlePlay, without repeat.
        player?.sendMute(false)
    }

    override fun pause() {
        // Code 10: PlayerThread.handlePause pauses the engine.
        player?.sendPrepare()
    }

    override fun attachSurface(surfaceHolder: SurfaceHolder) {
        playerThread?.addSurfaceHolder(surfaceHolder)
    }

    override fun setMuted(isMuted: Boolean) {
        player?.sendMute(isMuted)
    }

    override fun setVolume(volume: Float) {
        player?.sendRate(volume)
    }

    override fun setMusicEffectTrack(
        trackIndex: Int,
        musicEffectId: UUID?,
        isLooping: Boolean
    ) {
        player?.sendRemoveByUuid(trackIndex, musicEffectId, isLooping)
    }

    override fun resetPlayback() {
        // Sends position 0 with playing false and then mutes, so the seek message is queued ahead
        // of the mute.
        player?.sendVolume(0, false)
        player?.sendMute(true)
    }

    override fun setMessageHandler(messageHandler: Int) {
        player?.sendListenerUpdate(this.messageHandler, messageHandler)
    }

    override fun pauseRendering() {
        player?.sendPause()
    }

    override fun seekTo(position: Int, playing: Boolean, pause: Boolean) {
        // When pause is true, a prepare message is queued ahead of the position message, so
        // seekTo(1500, false, true) sends prepare and then volume(1500, false).
        if (pause) player?.sendPrepare()
        player?.sendVolume(position, playing)
    }

    override fun requestDurationAndSeekTo(position: Int) {
        player?.let {
            it.sendVolume(position, false)
            it.sendPlay()
        }
    }

    override fun release() {
        // Quit is posted before the references are cleared, and a later initialize builds a fresh
        // thread.
        player?.sendQuit()
        player = null
        playerThread = null
    }

    override fun attachPreviewSurface(surfaceHolder: SurfaceHolder) {
        playerThread?.removeSurfaceHolder(surfaceHolder)
    }

    override fun applyEffectDrawable(effectTarget: Int, effectDrawable: Identifiable) {
        // Targets 0 to 4 each select one of five send methods, and any other value is ignored
        // without error.
        when (effectTarget) {
            0 -> player?.sendMedia(effectDrawable)
            1 -> player?.sendMediaFromBottom(effectDrawable)
            2 -> player?.sendMediaFromEnd(effectDrawable)
            3 -> player?.sendMediaFromTop(effectDrawable)
            4 -> player?.sendMediaFromStart(effectDrawable)
        }
    }

    override fun flushRendering() {
        player?.sendPrepare()
    }

    override fun applyEffect(effectTarget: Int, effect: TimelineEntry<*>) {
        when (effectTarget) {
            0 -> player?.sendEntry(effect)
            1 -> player?.sendEntryFromBottom(effect)
            2 -> player?.sendEntryFromBottom(effect)
            3 -> player?.sendEntryFromTop(effect)
            4 -> player?.sendEntryFromStart(effect)
        }
    }

    override fun getGlRenderer(): Viewport? {
        // Null before initialize and after release.
        return playerThread?.viewport
    }

    override fun clearEffects() {
        player?.sendSeekEnd()
    }

    override fun setRepeatEnabled(repeatEnabled: Boolean) {
        player?.sendLooping(repeatEnabled)
    }

    override fun pauseAndSeekTo(position: Int) {
        // Sends the same messages in the same order as seekTo(position, false, true).
        player?.let {
            it.sendPrepare()
            it.sendVolume(position, false)
        }
    }

    override fun playAlongWithEffect(enabled: Boolean) {
        // Code 9: PlayerThread.handlePlay with the flag.
        player?.sendMute(enabled)
    }

    override fun removeMask() {
        // Code 15: PlayerThread.clearEffects drops the type 0 entry.
        player?.sendStop()
    }

    override fun stopMaskEffect() {
        // Code 17: PlayerThread.releaseEffects closes the visual stack's open entry and the mask.
        player?.sendReleaseEffects()
    }

    override fun stopVisualEffect() {
        // Code 30: PlayerThread.refreshEffects closes the visual stack's open entry.
        player?.sendSeekEnd()
    }

    override fun stopTimeEffect() {
        // Code 13: PlayerThread.suspendEffects closes the speed stack's open entry.
        player?.sendFlush()
    }

    override fun removeEffect(type: Int, uuid: UUID, refresh: Boolean) {
        player?.sendRemoveByUuid(type, uuid, refresh)
    }

    override fun detachSurface(surfaceHolder: SurfaceHolder) {
        playerThread?.removeSurfaceHolder(surfaceHolder)
    }

    override fun setPlaybackMode(mode: Int) {
        // Code 14: PlayerThread.handleUiState plays backward for 1.
        player?.sendListenerUpdate(messageHandler, mode)
    }

    override val renderSize: Viewport?
        get() = playerThread?.viewport
}
