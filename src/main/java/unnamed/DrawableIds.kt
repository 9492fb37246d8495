/*
 * Resource ids of the camera overlay's drawables, pointed at R.
 */
package unnamed

object DrawableIds {
    val icon_placeholder = R.drawable.icon_placeholder
}
