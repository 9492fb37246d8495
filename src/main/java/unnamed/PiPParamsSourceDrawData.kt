/*
 * Plain data pairing a rectangle with an optional shape, with value equality.
 */
package unnamed

import android.graphics.Rect
import android.graphics.drawable.shapes.Shape

data class PiPParamsSourceDrawData(
        val rect: Rect,
        val shape: Shape?
)
