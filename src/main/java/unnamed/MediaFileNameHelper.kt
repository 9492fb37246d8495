/*
 * Makes names for the media files the SDK writes: a unique name that sorts after every name made
 * before it, and the file name of a new camera recording.
 */
package unnamed

import android.net.Uri
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

class MediaFileNameHelper {

    /** The clock's time (at least one past the last name's), then a random part: names sort in the order made. */
    fun generateName(): String = "${lastTime.updateAndGet { maxOf(it + 1, System.currentTimeMillis()) }}_${UUID.randomUUID()}"

    fun createFileName(): String = generateName() + ".mp4"

    /** The clip Uris of a session directory as the session's list, in the order given. */
    fun resolveNames(uris: Array<Uri>): List<Uri> = uris.toList()

    private companion object {
        val lastTime = AtomicLong()
    }
}
