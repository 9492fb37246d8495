/*
 * Runs the animation of a running timer: once started it repeats until cancelled, can be paused
 * and reports to its listeners.
 */
package unnamed

import android.animation.Animator
import android.animation.ValueAnimator

class TimerAnimationProvider {

    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1000L
        repeatCount = ValueAnimator.INFINITE
    }

    fun addListener(listener: Animator.AnimatorListener) {
        animator.addListener(listener)
    }

    fun start() {
        animator.start()
    }

    fun pause() {
        animator.pause()
    }

    fun cancel() {
        animator.cancel()
    }

    fun isRunning(): Boolean = animator.isRunning
}
