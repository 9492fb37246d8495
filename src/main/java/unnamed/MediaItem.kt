/*
 * Base type for a media file; uuid is a name-based UUID of the URI string, so equal URIs give
 * equal ids.
 */
package unnamed

import android.net.Uri
import android.os.ParcelUuid

import java.util.UUID

abstract class MediaItem {
    abstract val fileUri: Uri
    abstract val fileName: String
    abstract val sourceKind: FileStatus?
    abstract val fileSize: Long

    val uuid: ParcelUuid
        get() = ParcelUuid(UUID.nameUUIDFromBytes(fileUri.toString().toByteArray()))
}
