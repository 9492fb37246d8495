/*
 * Names six color gradients, each given as a pair of color resource ids: one for where the
 * gradient starts and one for where it ends.
 */
package unnamed

import androidx.annotation.ColorRes
import unnamed.R.color as ColorResources

/**
 * Color gradient presets, each given by a start and an end color resource.
 */
internal enum class GradientPreset(@ColorRes val startColorRes: Int, @ColorRes val endColorRes: Int) {

    ORANGE(
        startColorRes = ColorResources.p,
        endColorRes = ColorResources.q
    ),

    BLACK(
        startColorRes = ColorResources.i,
        endColorRes = ColorResources.j
    ),

    BLUE(
        startColorRes = ColorResources.l,
        endColorRes = ColorResources.k
    ),

    PURPLE(
        startColorRes = ColorResources.u,
        endColorRes = ColorResources.t
    ),

    PINK(
        startColorRes = ColorResources.s,
        endColorRes = ColorResources.r
    ),

    /**
     * Start and end point at the same resource, so this preset draws as one solid color rather
     * than a visible blend.
     */
    WHITE(
        startColorRes = ColorResources.P,
        endColorRes = ColorResources.P
    ),
}
