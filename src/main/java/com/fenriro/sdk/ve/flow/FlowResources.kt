/*
 * Resources the flow's definitions hand to the components they build: the title of the
 * equalizer's "no effect" item.
 */
package com.fenriro.sdk.ve.flow

import androidx.annotation.StringRes

internal object FlowResources {
    @StringRes
    val equalizerResId: Int = unnamed.R.string.equalizer_effect_none
}
