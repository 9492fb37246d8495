/*
 * A recorded or imported video: its duration, playback speed, file Uri and MIME type.
 */
package unnamed

import android.net.Uri

interface MediaResource {
    val durationMs: Long
    val speed: Float
    val fileUri: Uri
    val mimeType: String
}
