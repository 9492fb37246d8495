/*
 * Resource ids of the camera overlay's shared dimensions, pointed at R.
 */
package unnamed

object CommonDimenIds {
    val popup_vertical_offset = R.dimen.popup_vertical_offset
}
