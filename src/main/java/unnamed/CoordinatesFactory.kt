/*
 * Places a new object of the given pixel size at the centre of a video of the given size,
 * unscaled and unrotated.
 */
package unnamed

import android.util.Size

object CoordinatesFactory {

    fun create(width: Int, height: Int, size: Size): ObjectCoordinatesParams =
        ObjectCoordinatesParams(
            x = (size.width - width) / 2f,
            y = (size.height - height) / 2f,
            width = width.toFloat(),
            height = height.toFloat(),
            scale = 1f,
            rotation = 0f
        )
}
