/*
 * The four corner points of a watermark on the output frame, in pixels: (x1, y1) top left,
 * (x2, y2) top right, (x3, y3) bottom left, (x4, y4) bottom right.
 */
package unnamed

data class WatermarkOffset(
    val x1: Float,
    val y1: Float,
    val x2: Float,
    val y2: Float,
    val x3: Float,
    val y3: Float,
    val x4: Float,
    val y4: Float,
)
