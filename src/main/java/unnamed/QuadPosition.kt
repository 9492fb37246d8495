/*
 * Where an object is drawn on the video: the four corners of its quad, top-left, top-right,
 * bottom-left, bottom-right, as x and y pairs.
 */
package unnamed

import java.io.Serializable

class QuadPosition : Serializable {

    val corners = FloatArray(8)

    fun setCorners(
        topLeftX: Float, topLeftY: Float,
        topRightX: Float, topRightY: Float,
        bottomLeftX: Float, bottomLeftY: Float,
        bottomRightX: Float, bottomRightY: Float
    ) {
        corners[0] = topLeftX
        corners[1] = topLeftY
        corners[2] = topRightX
        corners[3] = topRightY
        corners[4] = bottomLeftX
        corners[5] = bottomLeftY
        corners[6] = bottomRightX
        corners[7] = bottomRightY
    }
}
