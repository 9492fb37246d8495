/*
 * Makes a short video from a photo taken on the camera screen (StoriesMaker implements it).
 */
package unnamed

import android.graphics.Bitmap
import android.net.Uri

interface VideoMaker {
    fun createVideo(picture: Bitmap, videoDataResult: (MediaResource?, Uri?) -> Unit)
}
