/*
 * Resource ids of the camera overlay's layouts, pointed at R.
 */
package unnamed

object LayoutIds {
    val drafts_popup = R.layout.drafts_popup

    val item_camera_effect = R.layout.item_camera_effect

    val item_camera_speed = R.layout.item_camera_speed
}
