/*
 * Listener of the recording timer's countdown animation; start and repeat without a direction
 * do nothing unless overridden.
 */
package unnamed

import android.animation.Animator

interface TimerAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
