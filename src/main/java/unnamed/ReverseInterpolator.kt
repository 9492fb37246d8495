/*
 * Plays progress backwards: input 0 gives 1, 0.25 gives 0.75, and 1 gives 0.
 */
package unnamed

import android.view.animation.Interpolator
import kotlin.math.abs

object ReverseInterpolator : Interpolator {
    override fun getInterpolation(input: Float): Float {
        return abs(1f - input)
    }
}
