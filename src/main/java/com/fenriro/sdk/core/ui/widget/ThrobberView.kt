/*
 * A circular loading indicator draws a full gradient ring and paints a white arc over it, so the
 * visible part of the ring seems to grow, travel and shrink. An infinite ValueAnimator walks an
 * integer from 0 to 540, and its update listener turns each value into startAngle, sweepAngle and
 * rotation before asking for a redraw; onDraw reads those three fields. The animation runs while
 * the view is attached and visible, and stops on detach or when aggregated visibility turns false.
 * The paints and the drawing rectangle are built lazily on the first draw, from the measured size
 * and stroke width at that moment.
 */
package com.fenriro.sdk.core.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.util.Log
import android.view.View
import unnamed.ResourceIds3
import unnamed.ThrobberArrays
import unnamed.ThrobberDimens
import unnamed.cancelAnimation

class ThrobberView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private val animator: ValueAnimator
    private var startAngle = 0
    private var sweepAngle = 0
    private var rotation = 0

    /**
     * This value is read only once, when init creates the animator, so changing it later does not
     * alter the running animation.
     */
    var duration: Long = 2_200

    private var visible = false

    private var strokeWidth = context.resources.getDimension(ThrobberDimens.DEFAULT_STROKE_WIDTH)
    private var gradientColors = context.resources.getIntArray(ThrobberArrays.DEFAULT_GRADIENT_COLORS)

    /**
     * The rectangle is computed on first access and never updated, so later size changes do not
     * move the ring. It is inset by the stroke width on every side.
     */
    private val circleDrawArea: RectF by lazy(LazyThreadSafetyMode.NONE) {
        RectF(
            strokeWidth,
            strokeWidth,
            measuredWidth - strokeWidth,
            measuredHeight - strokeWidth
        )
    }

    private val gradientPaint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = this@ThrobberView.strokeWidth
            // The sweep gradient is centred on the view, so its colours run once around the ring.
            // A null positions array spreads them evenly.
            shader = SweepGradient(
                measuredWidth / 2f,
                measuredHeight / 2f,
                gradientColors,
                null
            )
        }
    }

    // White arc "eats" gradient arc forming effect of the movement
    private val whitePaint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint().apply {
            color = Color.WHITE
            isAntiAlias = true
            style = Paint.Style.STROKE
            // This stroke is one unit wider than the gradient stroke, so the covering arc spans
            // the gradient ring's full width.
            strokeWidth = this@ThrobberView.strokeWidth + 1
        }
    }

      init {
        animator = ValueAnimator().apply {

            setIntValues(0, 540)

            repeatCount = ValueAnimator.INFINITE
            duration = this@ThrobberView.duration

              addUpdateListener {
                val value = it.animatedValue as Int
                // The range 0..540 splits into three phases of 180. Value 90 gives start 0, sweep
                // 91 and rotation 90; value 300 gives start 120, sweep 181 and rotation 300; value
                // 450 gives start 270, sweep 91 and rotation 360. Value 540 matches no branch, so
                // the previous angles stay.
                when (value / 180) {
                    //sweep 0->180
                    0 -> {
                        startAngle = 0
                        sweepAngle = value + 1
                        rotation = value
                    }
                    //start 0->180
                    1 -> {
                        startAngle = value - 180
                        sweepAngle = 181
                        rotation = value
                    }
                    //sweep 180->0
                    2 -> {
                        startAngle = value - 180
                        sweepAngle = 180 * 3 - value + 1
                        rotation = 180 * 2
                    }
                }
                invalidate()
            }
        }

        // Rotation starts at 90, so the view itself is turned -90 degrees and canvas angle zero
        // points to the top. The animator later overwrites this field, but the view's own rotation
        // stays.
        rotation = 90
        //reverse initial throbber rotation
        super.setRotation(-1f * rotation)

        val attributes = context.obtainStyledAttributes(attrs, ResourceIds3.ATTRS_THROBBER_VIEW)
        strokeWidth = attributes.getDimension(
            ResourceIds3.ATTRS_STROKE_WIDTH,
            strokeWidth
        )

        val circleColorsResId = attributes.getResourceId(ResourceIds3.ATTRS_CIRCLE_COLORS, 0)

        // A custom colour array replaces the defaults only when it holds at least two entries. A
        // missing attribute gives id 0, whose lookup throws NotFoundException; that is logged and
        // the defaults are kept.
        try {
            gradientColors =
                resources.getIntArray(circleColorsResId)
                    .takeIf { hasValidColors(it) }
                    ?: gradientColors
        } catch (e: Resources.NotFoundException) {
            Log.w(LOG_TAG, "Circle colors resource array not found")
        }

        attributes.recycle()
    }

      /**
       * SweepGradient needs at least two colours, so shorter arrays are rejected here.
       */
      private fun hasValidColors(colors: IntArray): Boolean = colors.size >= 2

      private fun startAnimation() {
        animator.start()
    }

    private fun stopAnimation() {
        animator.cancelAnimation()
    }

      override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimation()
    }

      override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

      override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.rotate(rotation.toFloat(), measuredWidth / 2f, measuredHeight / 2f)
        canvas.drawArc(circleDrawArea, 0f, 360f, false, gradientPaint)
        canvas.restore()
        canvas.drawArc(circleDrawArea, startAngle.toFloat(), sweepAngle.toFloat(), false, whitePaint)
    }

      /**
       * The last aggregated visibility is kept so that the animator is started or stopped only on
       * a real change, not on every repeated callback.
       */
      override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        if (visible != isVisible) {
            visible = isVisible
            if (visible) {
                startAnimation()
            } else {
                stopAnimation()
            }
        }
    }

    private companion object {
        const val LOG_TAG: String = "ThrobberView"
    }
}
