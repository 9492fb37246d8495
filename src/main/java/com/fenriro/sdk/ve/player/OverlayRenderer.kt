/*
 * The music overlays of the editor's video player: one SingleMusicEffectPlayer per MusicEffect,
 * all driven by the timeline position of the video. Written for the build from its caller,
 * ExoVideoPlayer, on top of SingleMusicEffectPlayer, which plays one effect against that position.
 */
package com.fenriro.sdk.ve.player

import android.content.Context
import android.os.ParcelUuid
import com.google.android.exoplayer2.SeekParameters

class OverlayRenderer(private val context: Context) {

    private val players = mutableListOf<SingleMusicEffectPlayer>()
    private var seekParameters: SeekParameters? = null

    private fun createPlayer(effect: MusicEffect): SingleMusicEffectPlayer =
        SingleMusicEffectPlayer(context, effect).also { player ->
            seekParameters?.let { player.setListener(it) }
        }

    fun setEffects(effects: List<MusicEffect>) {
        release()
        effects.forEach { players.add(createPlayer(it)) }
    }

    /**
     * An effect whose id is already playing replaces that player's effect; a new one gets a player.
     */
    fun addEffect(effect: MusicEffect) {
        val player = players.firstOrNull { it.getId() == effect.uuid }
        if (player != null) {
            player.addMusicEffect(effect)
        } else {
            players.add(createPlayer(effect))
        }
    }

    fun removeEffect(id: ParcelUuid) {
        players.filter { it.getId() == id }.forEach {
            it.release()
            players.remove(it)
        }
    }

    fun play(timelinePositionMs: Long) {
        players.forEach { it.setStartPosition(timelinePositionMs) }
    }

    fun pause() {
        players.forEach { it.pause() }
    }

    fun rewind() {
        players.forEach { it.play() }
    }

    fun seekTo(timelinePositionMs: Long) {
        players.forEach { it.seekTo(timelinePositionMs) }
    }

    fun syncTo(timelinePositionMs: Int) {
        players.forEach { it.onPositionUpdate(timelinePositionMs) }
    }

    fun setEffectVolume(id: ParcelUuid, volume: Float) {
        players.filter { it.getId() == id }.forEach { it.setVolume(volume) }
    }

    fun setSeekParameters(parameters: SeekParameters) {
        seekParameters = parameters
        players.forEach { it.setListener(parameters) }
    }

    fun release() {
        players.forEach { it.release() }
        players.clear()
    }
}
