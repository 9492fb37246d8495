/*
 * Tells the editor whether a music track shorter than the video is repeated to fill it.
 */
package unnamed

interface MusicPlaybackParams {
    fun shouldRepeatTrack(): Boolean
}
