/*
 * Where one picture-in-picture layer goes on screen (pixel rectangle) and the shape it is clipped to.
 */
package unnamed

import android.graphics.Rect
import android.graphics.drawable.shapes.Shape

class PipParamsSourceDrawData(videoRect: Rect, val shape: Shape?) {
    val rect: Rect = videoRect
}
