/*
 * Default drawables of the editor widgets, and NO_ID for an attribute that names no resource.
 */
package unnamed

import android.view.View

object IntDefaultRes {
    const val NO_ID = View.NO_ID
    val bg_trimmer_left_pointer = R.drawable.bg_trimmer_left_pointer
    val bg_trimmer_right_pointer = R.drawable.bg_trimmer_right_pointer
    val defaultDeleteIcon = R.drawable.default_delete_icon
    val defaultEffectIcon = R.drawable.default_effect_icon
    val defaultIcon = R.drawable.default_icon
    val ic_sticker_placeholder = R.drawable.ic_sticker_placeholder
    val ic_thumbnail_picker_pointer = R.drawable.ic_thumbnail_picker_pointer
    val indicatorDot = R.drawable.indicator_dot
}
