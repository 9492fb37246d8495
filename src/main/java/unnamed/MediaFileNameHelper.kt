/*
 * Makes names for the media files the SDK writes: a random unique name, and the file name of a new
 * camera recording.
 */
package unnamed

import java.util.UUID

class MediaFileNameHelper {

    fun generateName(): String = UUID.randomUUID().toString()

    fun createFileName(): String = generateName() + ".mp4"
}
