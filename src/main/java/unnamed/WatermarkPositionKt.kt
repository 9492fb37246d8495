/*
 * Computes the four corner points of a watermark rectangle placed in a chosen screen corner. The
 * points come in the order top-left, top-right, bottom-left, bottom-right, and the default padding
 * is one twentieth of the screen width.
 */
package unnamed

import android.util.Size

/**
 * For example, a 1080 by 1920 screen gives a padding of 54, so a 200 by 100 watermark at TOP_RIGHT
 * spans x from 826 to 1026 and y from 54 to 154.
 */
internal fun computeCorners(
    corner: Corner,
    screenSize: Size,
    waterSize: Size,
    padding: Float = screenSize.width / 20.0F
): WatermarkOffset {
    // The when is the return value, so it must cover every Corner, and a new corner will not
    // compile until it has a case here.
    return when (corner) {
        Corner.TOP_LEFT -> WatermarkOffset(
            x1 = padding,
            y1 = padding,
            x2 = waterSize.width + padding,
            y2 = padding,
            x3 = padding,
            y3 = waterSize.height + padding,
            x4 = waterSize.width + padding,
            y4 = waterSize.height + padding
        )
        Corner.TOP_RIGHT -> WatermarkOffset(
            x1 = screenSize.width - waterSize.width - padding,
            y1 = padding,
            x2 = screenSize.width - padding,
            y2 = padding,
            x3 = screenSize.width - waterSize.width - padding,
            y3 = waterSize.height + padding,
            x4 = screenSize.width - padding,
            y4 = waterSize.height + padding
        )
        Corner.BOTTOM_LEFT -> WatermarkOffset(
            x1 = padding,
            y1 = screenSize.height.toFloat() - waterSize.height - padding,
            x2 = waterSize.width + padding,
            y2 = screenSize.height.toFloat() - waterSize.height - padding,
            x3 = padding,
            y3 = screenSize.height - padding,
            x4 = waterSize.width + padding,
            y4 = screenSize.height - padding
        )
        Corner.BOTTOM_RIGHT -> WatermarkOffset(
            x1 = screenSize.width - waterSize.width - padding,
            y1 = screenSize.height.toFloat() - waterSize.height,
            x2 = screenSize.width - padding,
            y2 = screenSize.height.toFloat() - waterSize.height,
            x3 = screenSize.width - waterSize.width - padding,
            y3 = screenSize.height.toFloat(),
            x4 = screenSize.width - padding,
            y4 = screenSize.height.toFloat()
        )
    }
}
