/*
 * Builds a pulse-then-fade effect on one square view. The view shrinks, springs back to half size,
 * then grows to full size while its alpha drops to zero, and it is visible only while the sequence
 * runs. The view and the combined AnimatorSet are each created lazily once and then reused, so
 * createView, start and cancel all act on the same instances.
 */
package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import com.cylelix.videoeditor.Dimens

class ScaleFadeAnimator(context: Context) : AnimatedView {

    /**
     * Created without locking on first use. The pulse size is used for both width and height, and
     * the view stays GONE until the sequence starts.
     */
    private val view by lazy(LazyThreadSafetyMode.NONE) {
        View(context).apply {
            val radiusPx = context.resources.getDimensionPixelSize(Dimens.pulseSize)
            layoutParams = ViewGroup.LayoutParams(
                radiusPx, radiusPx
            )
            visibility = View.GONE
        }
    }

    /**
     * Runs two steps that total 500 ms. Scale goes from 1 to 0.25 over 150 ms, then from 0.25 to
     * 0.5 over 350 ms with overshoot, so the view briefly passes 0.5 before settling.
     */
    private fun createPulseAnimator(): AnimatorSet {
        val firstHalfScaleDownX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0.25f)
        val firstHalfScaleDownY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0.25f)
        val secondHalfScaleUpX = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.25f, 0.5f)
        val secondHalfScaleUpY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.25f, 0.5f)
        val firstHalfAnimatorSet = AnimatorSet().apply {
            playTogether(firstHalfScaleDownX, firstHalfScaleDownY)
            duration = 150L
        }
        val secondHalfAnimatorSet = AnimatorSet().apply {
            playTogether(secondHalfScaleUpX, secondHalfScaleUpY)
            interpolator = OvershootInterpolator()
            duration = 350L
        }
        return AnimatorSet().apply {
            playSequentially(firstHalfAnimatorSet, secondHalfAnimatorSet)
        }
    }

    private fun createFadeInAnimator(): AnimatorSet {
        val fadeInAnimationSet = AnimatorSet().apply {
            val alphaFadeInAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f)
            val scaleUpXAnimator = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.5f, 1f)
            val scaleUpYAnimator = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.5f, 1f)
            playTogether(alphaFadeInAnimator, scaleUpXAnimator, scaleUpYAnimator)
            interpolator = AccelerateInterpolator()
            duration = 250L
        }
        return fadeInAnimationSet
    }

    private fun createSequenceAnimator(): AnimatorSet {
        val animatorSet = AnimatorSet()
        // The pulse and a 1000 ms delay both run from the start, and the fade follows once both
        // have ended. So the fade begins at 1000 ms and the whole set lasts about 1250 ms.
        animatorSet.play(createFadeInAnimator()).after(1000L).after(createPulseAnimator())
        val listener = object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                view.visibility = View.GONE
            }

            // Cancelling also hides the view, so a cancelled run does not leave it shown.
            override fun onAnimationCancel(animation: Animator?) {
                view.visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animator?) {
                view.visibility = View.VISIBLE
            }
        }
        animatorSet.addListener(listener)
        return animatorSet
    }

    private val animatorSet by lazy(LazyThreadSafetyMode.NONE) {
        createSequenceAnimator()
    }

    override fun createView(context: Context): android.view.View {
        return view
    }

    override fun start() = animatorSet.start()

    override fun cancel() = animatorSet.cancel()
}
