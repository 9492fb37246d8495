/*
 * The playback state the editor screens share (one instance in the editor's container): the
 * position the preview stands at and whether it plays, so a screen opened from another one can
 * start where the first one stood.
 */
package unnamed

class PlaybackController {
    @Volatile
    var positionMs: Long = 0L
        private set

    @Volatile
    var isPlaying: Boolean = false
        private set

    fun onPlay(positionMs: Long) {
        this.positionMs = positionMs
        isPlaying = true
    }

    fun onPause(positionMs: Long) {
        this.positionMs = positionMs
        isPlaying = false
    }
}
