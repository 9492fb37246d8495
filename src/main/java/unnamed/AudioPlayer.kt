/*
 * Plays the selected music track on the camera and trimmer screens (ExoAudioPlayer implements it).
 */
package unnamed

import android.net.Uri

interface AudioPlayer {
    fun pause()
    fun play(isLooped: Boolean, position: Long)
    fun resume()
    fun seekTo(position: Long)
    fun reset()
    fun prepareTrack(uri: Uri)
    fun setRepeat(isLooped: Boolean)
    fun isPlaying(): Boolean
    fun isReady(): Boolean
}
