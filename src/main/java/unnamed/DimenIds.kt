/*
 * Resource ids of the camera overlay's dimensions, pointed at R.
 */
package unnamed

object DimenIds {
    val default_icon_size = R.dimen.default_icon_size

    val record_animation_y_shift = R.dimen.record_animation_y_shift

    val side_icons_margin = R.dimen.side_icons_margin
}
