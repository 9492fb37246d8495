/*
 * An audio track handed to the editor: its id, its title and the Uri of its local file. uuid, name
 * and uri are the names other callers read the same values under.
 */
package unnamed

import android.net.Uri
import android.os.Parcelable
import java.util.UUID
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class TrackData(
    val id: UUID,
    val title: String,
    val localUri: Uri
) : Parcelable {
    @IgnoredOnParcel
    val uuid: UUID get() = id

    @IgnoredOnParcel
    val name: String get() = title

    @IgnoredOnParcel
    val uri: Uri get() = localUri
}
