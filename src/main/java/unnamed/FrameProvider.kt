/*
 * Contract for taking a single frame from a video at a timestamp given in milliseconds.
 */
package unnamed

import android.net.Uri

interface FrameProvider {
    fun extractFrame(videoUri: Uri, timestampMs: Long): VideoFrame
}
