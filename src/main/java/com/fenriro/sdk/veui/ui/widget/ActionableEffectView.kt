/*
 * Runs a two-stage press gesture on an effect icon. A touch down scales the icon up over 200 ms,
 * and only if that animation ends without being cancelled does the view report selection and show
 * the border. A touch up or cancel scales the icon back, reports release and hides the border once
 * the shrink ends. The press state is shared through one AnimationListener instance, whose cancel
 * flag decides whether selection fires.
 */
package com.fenriro.sdk.veui.ui.widget

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.LinearLayout
import android.widget.TextView
import com.fenriro.sdk.core.ui.widget.BorderedImageView
import unnamed.Effect
import unnamed.R
import unnamed.getLayoutInflater

/**
 * View class for displaying an effect (icon and name), and handling
 * touch events. Inflates [R.layout.bv_action_sheet_effect_layout].
 *
 * Touch interactions are handled in a [View.OnTouchListener] and
 * execution is passed back to the parent through provided the
 * [Callback].
 *
 * # Xml Attributes
 * [R.attr.pressedScale] - Scale applied when pressing.
 * [R.attr.releasedScale] - Scale applied when releasing.
 * [R.attr.borderDrawable] - Border drawn around the effect icon while pressed.
 * [R.attr.cornerRadius] - Radius applied to displayed effect icon.
 * [R.attr.showDisplayName] - Enable/Disable display of effects name.
 */
internal class ActionableEffectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var effectAnimator: ViewPropertyAnimator? = null
    /**
     * setEffect must run before any touch: callbacks read this field, and reading it uninitialized
     * throws.
     */
    private lateinit var effect: Effect
    /**
     * A single instance is reused for every press; onAnimationStart resets its flag each time.
     */
    private val animationListener = AnimationListener()

    private val pressedScale: Float
    private val releasedScale: Float
    var callback: Callback? = null

    interface Callback {

        fun onEffectSelected(effect: Effect)

        fun onEffectReleased(effect: Effect)
    }

    init {
        orientation = LinearLayout.VERTICAL

        context.getLayoutInflater().inflate(R.layout.bv_action_sheet_effect_layout, this)

        val attributes = context.obtainStyledAttributes(
            attrs,
            R.styleable.ActionableEffectView
        )

        // Defaults if the attributes are absent: the icon grows to 1.2x when pressed and returns
        // to 1x on release, with no corner radius and the name shown.
        pressedScale = attributes.getFloat(R.styleable.ActionableEffectView_pressedScale, 1.2f)
        releasedScale = attributes.getFloat(R.styleable.ActionableEffectView_releasedScale, 1f)

        val radius = attributes.getDimension(R.styleable.ActionableEffectView_cornerRadius, 0f)
        findViewById<BorderedImageView>(R.id.effectIconView).cornerRadius = radius

        val showDisplayNameAttr = attributes.getBoolean(R.styleable.ActionableEffectView_showDisplayName, true)
        findViewById<TextView>(R.id.effectTitleView).visibility =
            if (showDisplayNameAttr) View.VISIBLE else View.GONE

        // The attribute is read as a resource id and defaults to 0 when no border is given.
        val borderColorResId = attributes.getResourceId(R.styleable.ActionableEffectView_borderDrawable, 0)
        findViewById<BorderedImageView>(R.id.effectIconView).setBorderDrawable(borderColorResId)

        // Recycled only after all attributes are read, since the TypedArray must not be used
        // afterwards.
        attributes.recycle()
        // Keeps this layout from clipping the scaled-up icon.
        clipChildren = false
        setOnTouchListener { _, event ->
            when (event.action) {
                // Returning true for down keeps the rest of the gesture coming to this listener.
                MotionEvent.ACTION_DOWN -> {
                    animatePress()
                    true
                }
                // Release is reported on both up and cancel, even when the press animation never
                // finished and no selection was reported.
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    animateRelease()
                    callback?.onEffectReleased(effect)
                    true
                }
                else -> false
            }
        }
    }

    /**
     * The listener is attached here so that only the press animation can trigger selection.
     */
    private fun animatePress() {
        findViewById<BorderedImageView>(R.id.effectIconView).animate().run {
            scaleX(pressedScale)
            scaleY(pressedScale)
            setDuration(200L)
            setListener(animationListener)
            start()
        }
    }

    /**
     * Starting a new scale on the same properties retargets the animation, so a release within 200
     * ms cancels the press and selection is skipped.
     */
    private fun animateRelease() {
        findViewById<BorderedImageView>(R.id.effectIconView).animate().run {
            clearAnimation()
            scaleX(releasedScale)
            scaleY(releasedScale)
            setDuration(200L)
            // Removes the press listener, so the end of this shrink does not report selection
            // again.
            setListener(null)
            // The border is hidden after the shrink completes, not at touch up.
            withEndAction {
                findViewById<BorderedImageView>(R.id.effectIconView).drawBorder = false
            }.start()
        }
    }

    fun setEffect(newEffect: Effect) {
        effect = newEffect
        findViewById<TextView>(R.id.effectTitleView).text = effect.title
    }

    private inner class AnimationListener : Animator.AnimatorListener {

        private var animationCancelled: Boolean = false

        override fun onAnimationRepeat(animation: Animator) {}

        /**
         * Fires only for a press that ran its full 200 ms; the border then marks the effect as
         * selected.
         */
        override fun onAnimationEnd(animation: Animator) {
            if (!animationCancelled) {
                callback?.onEffectSelected(effect)
                findViewById<BorderedImageView>(R.id.effectIconView).drawBorder = true
            }
        }

        /**
         * Records the cancellation so that the end callback that follows does not select the
         * effect.
         */
        override fun onAnimationCancel(animation: Animator) {
            effectAnimator = null
            animationCancelled = true
        }

        override fun onAnimationStart(animation: Animator) {
            animationCancelled = false
        }
    }
}
