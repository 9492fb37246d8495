/*
 * Wraps a single Lottie view behind the AnimationPlayer interface. The view is built and cached
 * the first time getAnimationView is called. Before that, play, pause, setState and cancel do
 * nothing, and isPlaying reports false, because each acts only on the cached view.
 */
package unnamed

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import com.fenriro.sdk.ve.flow.FlowColorIds
import com.fenriro.sdk.ve.flow.FlowIntegerIds

class LottieAnimationPlayer : AnimationPlayer {

    private var animationView: LottieAnimationView? = null

    private fun createAnimationView(context: Context): LottieAnimationView {
        return LottieAnimationView(context).apply {
            // One dimension is used for both width and height, so the view is always square and
            // centered in a FrameLayout parent.
            val size = context.resources.getDimensionPixelSize(FlowColorIds.flowColorIdA)
            layoutParams = FrameLayout.LayoutParams(
                size,
                size,
            ).apply {
                gravity = Gravity.CENTER
            }
            setAnimation(FlowIntegerIds.flowIntegerId)
        }.also { animationView = it }
    }

    override fun play(listener: AnimationListener) {
        animationView?.let {
            it.resumeAnimation()
            it.addAnimatorListener(listener)
        }
    }

    override fun setState(state: TimerState) {
        animationView?.let {
            it.playAnimation()
        }
    }

    override fun cancel() {
        animationView?.let {
            it.cancelAnimation()
        }
    }

    override fun isPlaying(): Boolean {
        return animationView?.isAnimating == true
    }

    /**
     * Later calls return the cached view and ignore the context they are given.
     */
    override fun getAnimationView(context: Context): LottieAnimationView {
        return animationView ?: createAnimationView(context)
    }

    override fun pause() {
        animationView?.let {
            it.pauseAnimation()
        }
    }
}
