/*
 * Duration of the slideshow video made from gallery pictures, checked against the time and space
 * left before it is added to the recording.
 */
package unnamed

interface SlideshowVideoDurationProvider {
    val durationMs: Long
    fun clear(durationMs: Long?)
}
