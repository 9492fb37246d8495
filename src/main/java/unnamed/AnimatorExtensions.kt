/*
 * Builds animators that drive a view's bottom margin or its uniform scale, plus a helper that
 * stops an animator that is running.
 */
package unnamed

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import unnamed.R.id as IdRes2

internal fun View.createBottomMarginAnimator(fromValue: Int, toValue: Int): ValueAnimator {
    // Animates integer margin values, for example from 0 to 120 over 250 ms with acceleration.
    val valueAnimator = ObjectAnimator.ofInt(fromValue, toValue)
    setTag(IdRes2.tag_current_animator, valueAnimator)
    valueAnimator.run {
        addUpdateListener { animator ->
            updateBottomMargin(this@createBottomMarginAnimator, animator)
        }
        duration = 250L
        interpolator = accelerateInterpolator
    }
    return valueAnimator
}

private fun updateBottomMargin(targetView: View, animator: ValueAnimator) {
    targetView.setMargins(bottom = animator.animatedValue as Int)
}

internal fun View.createScaleAnimator(finishValue: Float): ValueAnimator {
    // The animation starts from the current scaleY, so a new call continues from wherever the view
    // is now, and no duration is set here.
    val valueAnimator = ValueAnimator.ofFloat(scaleY, finishValue).apply {
        interpolator = accelerateInterpolator
        addUpdateListener { animator ->
            this@createScaleAnimator.updateScale(animator)
        }
    }
    return valueAnimator
}

private fun View.updateScale(animator: ValueAnimator) {
    // Both axes get the same value, which keeps the scaling uniform.
    scaleX = animator.animatedValue as Float
    scaleY = animator.animatedValue as Float
}

internal fun Animator.cancelAnimator() {
    if (isRunning) {
        // end() moves the animator to its final value before cancel(), so the view is left at the
        // target rather than partway through.
        end()
        cancel()
    }
}
