/*
 * Declares one loader that takes a count limit and a target Size and returns a list of
 * ShapeBuilder values.
 */
package unnamed

import android.util.Size

interface ThumbnailSource {
    fun loadThumbnails(maxCount: Int, thumbnailSize: Size): List<ShapeBuilder>
}
