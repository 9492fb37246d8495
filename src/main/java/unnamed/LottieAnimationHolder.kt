/*
 * Provides one infinitely looping Lottie animation view, built on first request and cached
 * afterward.
 */
package unnamed

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import unnamed.R.raw as RawRes

class LottieAnimationHolder : AnimationViewProvider {

    private var animationView: LottieAnimationView? = null

    private fun createAnimationView(context: Context): LottieAnimationView {
        return LottieAnimationView(context).apply {
            // The animation comes from a raw resource and is stretched to fill the view bounds.
            setAnimation(RawRes.animation)
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
            repeatCount = LottieDrawable.INFINITE
            scaleType = ImageView.ScaleType.FIT_XY
            playAnimation()
            // Caching here means later getAnimationView calls return this view, even when they
            // pass a different context.
            animationView = this
        }
    }

    override fun getAnimationView(context: Context): LottieAnimationView {
        return animationView ?: createAnimationView(context)
    }
}
