/*
 * The rectangle a view covers, in window coordinates (translations included).
 */
package unnamed

import android.graphics.Rect
import android.view.View

fun View.getOffsetViewBounds(): Rect {
    val location = IntArray(2)
    getLocationInWindow(location)
    return Rect(location[0], location[1], location[0] + width, location[1] + height)
}
