/*
 * Media playback contract: source, preparation, start, pause, stop, seeking, release, volume,
 * looping, speed range, content range and position callbacks.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.util.Range

interface MediaPlayerController {

    fun prepare()

    fun setVolume(volume: Float)

    fun setLooping(isLooping: Boolean)

    /**
     * Both arguments have defaults, 1 and a listener that does nothing, so callers may pass
     * neither.
     */
    fun requestCurrentPositionUpdates(positionMs: Long = 1, listener: (Long) -> Unit = {})

    fun setSpeedRange(speedRange: Range<Float>)

    fun setContentRange(contentRange: Range<Float>)

    fun setSource(context: Context, url: Uri)

    fun stopPlayback()
    fun isPlaying(): Boolean

    fun pause()

    fun start()

    fun release()

    fun seekTo(progressPos: Int)

}
