/*
 * Animator helpers of the editor widgets: alpha, fade and relative translation animators of a view,
 * playing an array of animators together with start/end/cancel callbacks, appending animators only
 * when a condition holds, and binding a click block to a view. Written for the build from their
 * callers (InteractionOnVideoFragment, QuestionView, CameraOverlayView3, the controller views).
 */
package unnamed

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.view.View

fun View.bindClick(onClick: (View) -> Unit) {
    setOnClickListener { onClick(it) }
}

/** Animates the view's alpha from fromAlpha to toAlpha. */
fun View.createAlphaAnimator(fromAlpha: Float, toAlpha: Float): ValueAnimator =
    ObjectAnimator.ofFloat(this, View.ALPHA, fromAlpha, toAlpha)

/** Animates the view's alpha from where it is now to toAlpha. */
fun View.createFadeAnimator(toAlpha: Float): ValueAnimator =
    ObjectAnimator.ofFloat(this, View.ALPHA, alpha, toAlpha)

fun Iterable<View>.createFadeAnimators(toAlpha: Float): Array<ValueAnimator> =
    map { it.createFadeAnimator(toAlpha) }.toTypedArray()

/** Moves the view by offset from its current translationY. */
fun View.createTranslationAnimator(offset: Float): ValueAnimator =
    ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, translationY, translationY + offset)

fun <T> Array<T>.plusIf(condition: Boolean, elements: Array<out T>): Array<T> =
    if (condition) this + elements else this

fun Array<out Animator>.playAnimators(
    duration: Long = 250L,
    onStart: () -> Unit = {},
    onEnd: () -> Unit = {},
    startDelay: Long = 0L,
    onCancel: () -> Unit = {}
): AnimatorSet = AnimatorSet().also { set ->
    set.playTogether(*this)
    set.duration = duration
    set.startDelay = startDelay
    set.addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) = onStart()
        override fun onAnimationEnd(animation: Animator) = onEnd()
        override fun onAnimationCancel(animation: Animator) = onCancel()
        override fun onAnimationRepeat(animation: Animator) {}
    })
    set.start()
}

/** Plays all animators at once over duration, with an optional interpolator for the whole set. */
fun Array<out Animator>.playSimultaneouslyAtTheSameTime(
    duration: Long,
    doOnStart: () -> Unit = {},
    doOnEnd: () -> Unit = {},
    interpolator: TimeInterpolator? = null
): AnimatorSet = AnimatorSet().also { set ->
    set.playTogether(*this)
    set.duration = duration
    interpolator?.let { set.interpolator = it }
    set.addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) = doOnStart()
        override fun onAnimationEnd(animation: Animator) = doOnEnd()
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    })
    set.start()
}

// Stops the animator where it is; its end listeners run.
fun Animator.cancelAnimation() = cancel()
