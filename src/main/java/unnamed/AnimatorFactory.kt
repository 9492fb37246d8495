/*
 * Animator factory of the editor widgets: plays animators together and builds alpha and vertical
 * translation animators of a view. Written for the build from its callers (QuizView; other
 * widgets call further members).
 */
package unnamed

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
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

    /**
     * Plays the animators together over windowDuration; doOnProgress gets true when the set starts
     * and false when it ends.
     */
    fun playTogether(
        windowDuration: Long = 250L,
        animators: Array<out Animator>,
        doOnStart: () -> Unit = {},
        doOnEnd: () -> Unit = {},
        startDelay: Long = 0L,
        doOnProgress: (Boolean) -> Unit = {}
    ): AnimatorSet = animators.playAnimators(
        windowDuration,
        { doOnProgress(true); doOnStart() },
        { doOnEnd(); doOnProgress(false) },
        startDelay
    )

    fun createAlphaAnimators(views: List<View>, toAlpha: Float): Array<out Animator> = views.createFadeAnimators(toAlpha)

    /** Slides the view back to translationY 0. */
    fun createSlideInAnimator(view: View): ValueAnimator = view.createTranslationAnimator(-view.translationY)

    /** Slides the view down out of place by its own height. */
    fun createSlideOutAnimator(view: View): ValueAnimator = view.createTranslationAnimator(view.height - view.translationY)

    /** Moves the view's translationY from startY to endY. */
    fun animateTranslationY(view: View, startY: Float, endY: Float): ValueAnimator =
        ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, startY, endY)

    /** Slides the view up out of place by its own height. */
    fun createHideAnimator(view: View): ValueAnimator = view.createTranslationAnimator(-view.height - view.translationY)
}
