/*
 * The accelerating interpolator the SDK's margin and scale animators share.
 */
package unnamed

import android.view.animation.AccelerateInterpolator

internal val accelerateInterpolator = AccelerateInterpolator()
