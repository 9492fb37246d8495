/*
 * Plays one music effect's audio in step with video playback by mapping absolute video time onto
 * the effect's clip. The effect's window runs from a() to a()+c(). Inside it, the offset from a()
 * is scaled by h()/c() and added to e() to get the player position. setStartPosition arms
 * playback, and onPositionUpdate, fed with video positions, calls x(true) on entering the window
 * and x(false) at its end. After that, ended blocks restarts until play or setStartPosition clears
 * it.
 */
package com.fenriro.sdk.ve.player

import android.content.Context
import android.os.ParcelUuid
import android.util.Log
import unnamed.a51
import unnamed.as0
import unnamed.e81
import unnamed.kl0
import unnamed.ll0
import unnamed.nk0
import unnamed.t01
import unnamed.wk0

class SingleMusicEffectPlayer(
    context: Context,
    musicEffect: MusicEffect
) : PlayerControls {
    private var effect: MusicEffect = musicEffect
    private val trackId: ParcelUuid = musicEffect.b()
    /**
     * Set only by setStartPosition and cleared by pause. onPositionUpdate acts only while this is
     * true and ended is false.
     */
    private var started: Boolean = false
    private var ended: Boolean = false
    private val player: ll0 = ll0.b(context).x()

    /**
     * Built on first use, which happens from init, with no synchronization, so it should stay on a
     * single thread.
     */
    private val extractorFactory: Lazy<t01.b> = lazy(LazyThreadSafetyMode.NONE) {
        val dataSourceFactory = a51(context, e81.a0(context, "exampleapp"))
        val extractorProvider = as0()
        extractorProvider.d(true)
        t01.b(dataSourceFactory, extractorProvider)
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
     * reapplies kl0.c and the f() volume through j1, and seeks to e(), overwriting whatever
     * setVolume or setListener applied before.
     */
    private fun prepareSource(musicEffect: MusicEffect) {
        val mediaSource: t01 = extractorFactoryValue.b(
            nk0.b(musicEffect.d())
        )
        with(player) {
            W()
            Z0(mediaSource)
            a()
            E(0)
            e1(kl0.c)
            j1(clampVolume(musicEffect.f()))
            V(musicEffect.e())
        }
    }

    override fun play() {
        Log.d(TAG, "restart")
        player.x(false)
        ended = false
        // Seeks back to e(), the same point prepareSource uses. Clearing ended lets
        // onPositionUpdate start the player again.
        player.V(effect.e()) // restore
    }

    /**
     * [positionMs] is absolute position replative to start video
     */
    override fun seekTo(positionMs: Long) {
        Log.d(TAG, "seekTo $positionMs")
        // Inclusive at both ends. A position outside the range leaves the player position
        // untouched.
        val range = effect.a()..effect.a() + effect.c()
        if (positionMs in range) {
            // Example: a()=2000, c()=4000, h()=8000, e()=500, positionMs=3000 gives 1000/4000*8000
            // = 2000, so V(2500). If c() is 0, only a() matches, and 0/0 is NaN, which toLong
            // turns into 0.
            val relativePositionMs = (positionMs - effect.a()).toDouble() / effect.c() * effect.h()
            player.V(effect.e() + relativePositionMs.toLong())
        }
        // Runs whether or not the seek landed in range.
        player.x(false)
    }

    override fun setVolume(volume: Float) {
        Log.d(TAG, "setVolume trackid ${effect.b()}, volume $volume")
        player.j1(clampVolume(volume))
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
        val range = effect.a()..effect.a() + effect.c()

        // Before the window, the player is left alone for onPositionUpdate to start later. Past
        // the window, ended stops onPositionUpdate from touching it.
        when {
            playbackTime < range.first -> ended = false

            playbackTime in range -> {
                ended = false
                val relativePositionMs = (playbackTime - effect.a()).toDouble() / effect.c() * effect.h()
                player.V(effect.e() + relativePositionMs.toLong())
                player.x(true)
            }

            playbackTime > range.endInclusive -> ended = true
        }
    }

    override fun getId(): ParcelUuid = trackId

    /**
     * The same e1 call prepareSource makes with kl0.c, so the next prepareSource replaces this
     * value.
     */
    override fun setListener(parameters: kl0) {
        player.e1(parameters)
    }

    /**
     * Stops the player
     */
    override fun pause() {
        Log.d(TAG, "stop")
        started = false
        player.x(false)
    }

    override fun onPositionUpdate(positionMs: Int) {
        if (started && !ended) {
            // start playback once the effect's start is reached
            if (!player.isPlaying && positionMs >= effect.a()) {
                player.x(true)
            }
            // past the end of the effect => stop and mark as ended
            if (player.isPlaying && positionMs >= effect.a() + effect.c()) {
                player.x(false)
                ended = true
            }
        }
    }

    /**
     * Sets the playback speed.
     */
    fun setSpeed(speed: Float) {
        // Not part of PlayerControls: the speed is wrapped in wk0 and handed to d1.
        player.d1(wk0(speed))
    }

    override fun release() {
        Log.d(TAG, "release()")
        player.Q0()
    }

    companion object {
        private const val TAG = "SingleMusicEffectPlayer"
    }
}
