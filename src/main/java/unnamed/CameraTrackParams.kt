/*
 * The track the camera recorded with, as a draft's session keeps it: id, local file Uri and title.
 */
package unnamed

import android.net.Uri
import java.util.UUID

data class CameraTrackParams(
    val id: UUID,
    val localUri: Uri,
    val title: String,
)
