/*
 * Animator factory of the editor widgets: plays animators together and builds alpha and vertical
 * translation animators of a view. Written for the build from its callers (QuizView; other
 * widgets call further members).
 */
package unnamed

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.View

object AnimatorFactory {

    fun playTogether(
        animators: Array<out Animator>,
        duration: Long = 250L,
        onStart: () -> Unit = {},
        onEnd: () -> Unit = {},
        startDelay: Long = 0L,
        onCancel: () -> Unit = {}
    ): AnimatorSet = animators.playAnimators(duration, onStart, onEnd, startDelay, onCancel)

    /** Fades the view from its current alpha to toAlpha. */
    fun createAlphaAnimator(view: View, toAlpha: Float): ValueAnimator = view.createFadeAnimator(toAlpha)

    /** Moves the view by offset from its current translationY. */
    fun createTranslationYAnimator(view: View, offset: Float): ValueAnimator = view.createTranslationAnimator(offset)
}
