/*
 * A mutable timeline span between two positions, with its color.
 */
package unnamed

import androidx.annotation.ColorInt

data class TimeLineEntryPosition(
    var startPosition: Float,
    var endPosition: Float,
    @ColorInt var colorInt: Int,
)
