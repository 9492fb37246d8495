/*
 * A sound track handed between the app and the video editor: its id, title and the Uri of the
 * local audio file.
 */
package unnamed

import android.net.Uri
import android.os.Parcelable
import java.util.UUID
import kotlinx.parcelize.Parcelize

@Parcelize
data class TrackData(
    val id: UUID,
    val title: String,
    val localUri: Uri,
) : Parcelable
