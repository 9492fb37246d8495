/*
 * Plays one music effect's audio in step with video playback by mapping absolute video time onto
 * the effect's clip. The effect's window runs from startOnTimelineMs to start+duration. Inside it, the offset from startOnTimelineMs
 * is scaled by normalSpeedEffectDurationMs/effectDurationMs and added to startOnSourceMs to get the player position. setStartPosition arms
 * playback, and onPositionUpdate, fed with video positions, calls setPlayWhenReady(true) on entering the window
 * and setPlayWhenReady(false) at its end. After that, ended blocks restarts until play or setStartPosition clears
 * it.
 */
package com.fenriro.sdk.ve.player

import android.content.Context
import android.os.ParcelUuid
import android.util.Log
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

class SingleMusicEffectPlayer(
    context: Context,
    musicEffect: MusicEffect
) : PlayerControls {
    private var effect: MusicEffect = musicEffect
    private val trackId: ParcelUuid = musicEffect.uuid
    /**
     * Set only by setStartPosition and cleared by pause. onPositionUpdate acts only while this is
     * true and ended is false.
     */
    private var started: Boolean = false
    private var ended: Boolean = false
    private val player: SimpleExoPlayer = SimpleExoPlayer.Builder(context).build()

    /**
     * Built on first use, which happens from init, with no synchronization, so it should stay on a
     * single thread.
     */
    private val extractorFactory: Lazy<ProgressiveMediaSource.Factory> = lazy(LazyThreadSafetyMode.NONE) {
        val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "exampleapp"))
        val extractorProvider = DefaultExtractorsFactory()
        extractorProvider.setConstantBitrateSeekingEnabled(true)
        ProgressiveMediaSource.Factory(dataSourceFactory, extractorProvider)
    }

    init {
        prepareSource(effect)
    }

    /**
     * For example, 1.4 becomes 1.0 and -0.2 becomes 0.0.
     */
    private fun clampVolume(volume: Float): Float {
        return volume.coerceIn(0f, 1f)
    }

    private val extractorFactoryValue get() = extractorFactory.value

    /**
     * Runs from init and from addMusicEffect. Replacing the effect therefore rebuilds the source,
     * reapplies SeekParameters.EXACT and the volume through setVolume, and seeks to startOnSourceMs, overwriting whatever
     * setVolume or setListener applied before.
     */
    private fun prepareSource(musicEffect: MusicEffect) {
        val mediaSource: ProgressiveMediaSource = extractorFactoryValue.createMediaSource(
            MediaItem.fromUri(musicEffect.playUri)
        )
        with(player) {
            pause()
            setMediaSource(mediaSource)
            prepare()
            setRepeatMode(Player.REPEAT_MODE_OFF)
            setSeekParameters(SeekParameters.EXACT)
            setVolume(clampVolume(musicEffect.volume))
            seekTo(musicEffect.startOnSourceMs)
        }
    }

    override fun play() {
        Log.d(TAG, "restart")
        player.setPlayWhenReady(false)
        ended = false
        // Seeks back to startOnSourceMs, the same point prepareSource uses. Clearing ended lets
        // onPositionUpdate start the player again.
        player.seekTo(effect.startOnSourceMs) // restore
    }

    /**
     * [positionMs] is absolute position replative to start video
     */
    override fun seekTo(positionMs: Long) {
        Log.d(TAG, "seekTo $positionMs")
        // Inclusive at both ends. A position outside the range leaves the player position
        // untouched.
        val range = effect.startOnTimelineMs..effect.startOnTimelineMs + effect.effectDurationMs
        if (positionMs in range) {
            // Example: startOnTimelineMs=2000, effectDurationMs=4000, normalSpeedEffectDurationMs=8000, startOnSourceMs=500, positionMs=3000 gives 1000/4000*8000
            // = 2000, so seekTo(2500). If effectDurationMs is 0, only startOnTimelineMs matches, and 0/0 is NaN, which toLong
            // turns into 0.
            val relativePositionMs = (positionMs - effect.startOnTimelineMs).toDouble() / effect.effectDurationMs * effect.normalSpeedEffectDurationMs
            player.seekTo(effect.startOnSourceMs + relativePositionMs.toLong())
        }
        // Runs whether or not the seek landed in range.
        player.setPlayWhenReady(false)
    }

    override fun setVolume(volume: Float) {
        Log.d(TAG, "setVolume trackid ${effect.uuid}, volume $volume")
        player.setVolume(clampVolume(volume))
    }

    override fun addMusicEffect(effect: MusicEffect) {
        this.effect = effect
        prepareSource(effect)
    }

    /**
     * [playbackTime] should be absolute
     */
    override fun setStartPosition(playbackTime: Long) {
        Log.d(TAG, "videoHasStarted at $playbackTime")
        started = true
        val range = effect.startOnTimelineMs..effect.startOnTimelineMs + effect.effectDurationMs

        // Before the window, the player is left alone for onPositionUpdate to start later. Past
        // the window, ended stops onPositionUpdate from touching it.
        when {
            playbackTime < range.first -> ended = false

            playbackTime in range -> {
                ended = false
                val relativePositionMs = (playbackTime - effect.startOnTimelineMs).toDouble() / effect.effectDurationMs * effect.normalSpeedEffectDurationMs
                player.seekTo(effect.startOnSourceMs + relativePositionMs.toLong())
                player.setPlayWhenReady(true)
            }

            playbackTime > range.endInclusive -> ended = true
        }
    }

    override fun getId(): ParcelUuid = trackId

    /**
     * The same setSeekParameters call prepareSource makes with SeekParameters.EXACT, so the next prepareSource replaces this
     * value.
     */
    override fun setListener(parameters: SeekParameters) {
        player.setSeekParameters(parameters)
    }

    /**
     * Stops the player
     */
    override fun pause() {
        Log.d(TAG, "stop")
        started = false
        player.setPlayWhenReady(false)
    }

    override fun onPositionUpdate(positionMs: Int) {
        if (started && !ended) {
            // start playback once the effect's start is reached
            if (!player.isPlaying && positionMs >= effect.startOnTimelineMs) {
                player.setPlayWhenReady(true)
            }
            // past the end of the effect => stop and mark as ended
            if (player.isPlaying && positionMs >= effect.startOnTimelineMs + effect.effectDurationMs) {
                player.setPlayWhenReady(false)
                ended = true
            }
        }
    }

    /**
     * Sets the playback speed.
     */
    fun setSpeed(speed: Float) {
        // Not part of PlayerControls: the speed is wrapped in PlaybackParameters and handed to setPlaybackParameters.
        player.setPlaybackParameters(PlaybackParameters(speed))
    }

    override fun release() {
        Log.d(TAG, "release()")
        player.release()
    }

    companion object {
        private const val TAG = "SingleMusicEffectPlayer"
    }
}
