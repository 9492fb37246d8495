/*
 * Resource ids of the camera overlay's strings, pointed at R.
 */
package unnamed

/**
 * Each property is an Android string resource id, an Int taken from R.string when the object is
 * first used, to be passed to getString or setText. As plain vals, not const, they are not
 * compile-time constants.
 */
object StringIds {
    val background_effect_hint = R.string.background_effect_hint

    val background_effect_permission_hint = R.string.background_effect_permission_hint

    val color_effects_title = R.string.color_effects_title

    val control_description_camera_switch = R.string.control_description_camera_switch

    val control_description_camera_switched = R.string.control_description_camera_switched

    val control_description_gallery = R.string.control_description_gallery

    val control_description_last_media = R.string.control_description_last_media

    val control_description_music = R.string.control_description_music

    val drafts_popup_hint = R.string.drafts_popup_hint

    val masks_title = R.string.masks_title
}
