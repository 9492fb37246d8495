/*
 * Describes a camera clip by duration and speed, defaulting to an empty URI and mp4 type.
 */
package unnamed

import android.net.Uri

data class CameraVideoDetails(
    override val durationMs: Long,
    override val speed: Float,
    override val fileUri: Uri = Uri.EMPTY,
    override val mimeType: String = "video/mp4",
) : MediaResource
