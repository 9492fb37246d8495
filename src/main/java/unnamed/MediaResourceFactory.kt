/*
 * Turns the recorded clip files of a session directory into media resources: the order the clips
 * were recorded in, and one VideoRecord (duration read from the file, speed 1) a clip.
 */
package unnamed

import android.content.Context
import android.net.Uri
import java.io.File

object MediaResourceFactory {

    /** By name, which MediaFileNameHelper makes in recording order; a copy keeps names, not times. */
    fun getComparator(): Comparator<File> = compareBy<File> { it.name }

    /** A clip whose duration cannot be read (no video track, not a media file) gives null. */
    fun create(uri: Uri, context: Context, extractor: DurationExtractor): MediaResource? =
        try {
            VideoRecord(durationMs = extractor.getDuration(context, uri), speed = 1F, fileUri = uri)
        } catch (e: IllegalArgumentException) {
            null
        }
}
