/*
 * Fixed values of the flow: the drawable the media data loader shows as its first, placeholder
 * item.
 */
package com.fenriro.sdk.ve.flow

import androidx.annotation.DrawableRes

internal object FlowDefaults {
    @DrawableRes
    val PLACEHOLDER: Int = unnamed.R.drawable.flow_media_placeholder
}
