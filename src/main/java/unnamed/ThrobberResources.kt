/*
 * Default resources of ThrobberView, under the names the SDK code reads them by: the ring's
 * stroke width and its gradient colours.
 */
package unnamed

object ThrobberDimens {
    val DEFAULT_STROKE_WIDTH = R.dimen.throbber_stroke_width
}

object ThrobberArrays {
    val DEFAULT_GRADIENT_COLORS = R.array.throbber_gradient_colors
}
