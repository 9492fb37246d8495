/*
 * A sticker picked for the video: its pixel size, where to copy it from, its name and its path.
 */
package unnamed

import android.net.Uri

data class StickerParams(
    val width: Int,
    val height: Int,
    val sourceUri: Uri,
    val name: String,
    val path: String
)
