/*
 * Converts offsets given for the physical screen into the preview's size: both components are
 * scaled by the ratio of the heights, as the layouts scale the physical screen to the preview's
 * height. The point is changed in place.
 */
package unnamed

import android.graphics.PointF
import android.util.Size

object LayoutOffsetTransformer {

    fun applyOffsets(physicalScreenSize: Size, offsets: PointF, screenSize: Size) {
        val scale = screenSize.height.toFloat() / physicalScreenSize.height
        offsets.set(offsets.x * scale, offsets.y * scale)
    }
}
