/*
 * Plays one track for the music editor's trim sheet and equalizer dialog on an Android MediaPlayer.
 * Seeks and the content range come in percent of the track (the trimmer's units): with a range
 * of 25..75 of a 60000 ms track, playback runs from 15000 ms and jumps back there at 45000 ms.
 * The speed range bounds the playback speed: normal speed where it allows, else its nearest end.
 * Position updates go to the listener on the main thread until stopPlayback or release.
 */
package unnamed

import android.content.Context
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Range

class MediaPlayerControllerImpl : MediaPlayerController {

    private var player: MediaPlayer? = null
    private var range = Range(0f, 100f)
    private var looping = false
    private val handler = Handler(Looper.getMainLooper())
    private var updates: Runnable? = null

    override fun setSource(context: Context, url: Uri) {
        val mediaPlayer = player ?: MediaPlayer().also { player = it }
        mediaPlayer.reset()
        mediaPlayer.setDataSource(context, url)
    }

    override fun prepare() {
        player?.prepare()
    }

    override fun setVolume(volume: Float) {
        player?.setVolume(volume, volume)
    }

    override fun setLooping(isLooping: Boolean) {
        looping = isLooping
        player?.isLooping = isLooping
    }

    override fun setSpeedRange(speedRange: Range<Float>) {
        player?.playbackParams = PlaybackParams().setSpeed(speedRange.clamp(1f))
    }

    override fun setContentRange(contentRange: Range<Float>) {
        range = contentRange
    }

    override fun requestCurrentPositionUpdates(positionMs: Long, listener: (Long) -> Unit) {
        updates?.let(handler::removeCallbacks)
        val interval = positionMs.coerceAtLeast(MIN_UPDATE_INTERVAL_MS)
        updates = object : Runnable {
            override fun run() {
                val mediaPlayer = player ?: return
                val position = mediaPlayer.currentPosition.toLong()
                if (mediaPlayer.isPlaying && position >= toMs(range.upper)) {
                    if (looping) mediaPlayer.seekTo(toMs(range.lower).toInt()) else mediaPlayer.pause()
                }
                listener(mediaPlayer.currentPosition.toLong())
                handler.postDelayed(this, interval)
            }
        }.also { handler.post(it) }
    }

    override fun stopPlayback() {
        updates?.let(handler::removeCallbacks)
        updates = null
        pause()
    }

    override fun isPlaying(): Boolean = player?.isPlaying == true

    override fun pause() {
        if (isPlaying()) player?.pause()
    }

    override fun start() {
        val mediaPlayer = player ?: return
        val position = mediaPlayer.currentPosition.toLong()
        if (position < toMs(range.lower) || position >= toMs(range.upper)) {
            mediaPlayer.seekTo(toMs(range.lower).toInt())
        }
        mediaPlayer.start()
    }

    override fun release() {
        stopPlayback()
        player?.release()
        player = null
    }

    override fun seekTo(progressPos: Int) {
        player?.seekTo(toMs(progressPos.toFloat()).toInt())
    }

    private fun toMs(percent: Float): Long = ((player?.duration ?: 0) * percent / 100).toLong()

    private companion object {
        const val MIN_UPDATE_INTERVAL_MS = 16L
    }
}
