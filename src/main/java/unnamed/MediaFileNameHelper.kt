/*
 * Makes names for the media files the SDK writes: a random unique name, and the file name of a new
 * camera recording.
 */
package unnamed

import android.net.Uri
import java.util.UUID

class MediaFileNameHelper {

    fun generateName(): String = UUID.randomUUID().toString()

    fun createFileName(): String = generateName() + ".mp4"

    /** The clip Uris of a session directory as the session's list, in the order given. */
    fun resolveNames(uris: Array<Uri>): List<Uri> = uris.toList()
}
