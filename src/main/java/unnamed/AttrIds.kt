/*
 * Resource ids of the camera overlay's theme attributes, pointed at R.
 */
package unnamed

object AttrIds {
    val cameraOverlayStyle = R.attr.cameraOverlayStyle

    val descriptionPosition = R.attr.descriptionPosition

    val iconSize = R.attr.iconSize
}
