/*
 * Draws a coloured bar with rounded corners whose width follows a recording's length. The width is
 * set in one of two ways. setDuration converts milliseconds to pixels through pixelsPerMs. The
 * other way is one shared ValueAnimator. startDurationAnimation builds an unstarted animator whose
 * frames feed setDuration, and the caller drives it by setting its play time through
 * setRecordingProgress, seekForward and completeIfNear. Every width change replaces the layout
 * params with LinearLayout ones.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import kotlin.math.roundToInt

class RecordingProgressView constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : View(context, attr, defStyle) {

    private var animating = false
    private val clipPath: Path = Path()
    private var animator: ValueAnimator? = null
    /**
     * setDuration multiplies a duration by this factor, so 5000 ms at 0.02 gives a 100 px bar. At
     * the default of 0, every width is 0.
     */
    var pixelsPerMs = 0.0

    var cornerRadius: Int = 0
        set(value) {
            field = value
            requestLayout()
        }

    var durationMs: Long = -1

    private fun updateWidth(valueAnimator: ValueAnimator) {
        val valueToShow = valueAnimator.animatedValue as Int
        layoutParams = LinearLayout.LayoutParams(valueToShow, LinearLayout.LayoutParams.MATCH_PARENT)
    }

    private fun updateDuration(valueAnimator: ValueAnimator) {
        val valueToShow = (valueAnimator.animatedValue as Int).toLong()
        setDuration(valueToShow)
    }

    /**
     * This only moves forward. If the animator is already at or past ms, or there is no animator,
     * nothing changes.
     */
    fun seekForward(ms: Long) {
        animator?.takeIf {
            it.currentPlayTime < ms
        }?.currentPlayTime = ms
    }

    fun startWidthAnimation(
        scale: Double
    ) {
        // Grows from 0 to scale times the current measured width over 200 ms. With scale 0.5 and
        // 400 px measured, the frames run from 0 to 200 px.
        animator = ValueAnimator.ofInt(0, (this.measuredWidth * scale).toInt()).apply {
            duration = 200
            interpolator = LinearInterpolator()
            addUpdateListener { updateWidth(it) }
            start()
        }
    }

    override fun draw(canvas: Canvas) {
        // Clipping before super.draw keeps the background inside the rounded rectangle built in
        // onSizeChanged.
        canvas.clipPath(clipPath)
        super.draw(canvas)
    }

    fun startDurationAnimation(durationMs: Long) {
        // The animated value equals elapsed milliseconds, so setting play time t gives a width of
        // t × pixelsPerMs. The animator is not started here; setRecordingProgress moves it while
        // animating is true.
        animator = ValueAnimator.ofInt(0, durationMs.toInt()).apply {
            duration = durationMs
            interpolator = LinearInterpolator()
            addUpdateListener { updateDuration(it) }
        }
        animating = true
    }

    /**
     * Stops progress updates, then jumps to the end if less than ms remains. With duration 15000,
     * play time 14900 and ms 200, the bar snaps to full length.
     */
    fun completeIfNear(ms: Long) {
        animating = false
        animator?.apply {
            val before = duration - currentPlayTime
            if (before < ms) {
                currentPlayTime = duration
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The clip path is rebuilt on every size change using the cornerRadius in effect at that
        // moment.
        clipPath.reset()
        clipPath.addRoundRect(
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            cornerRadius.toFloat(),
            cornerRadius.toFloat(),
            Path.Direction.CW
        )
    }

    fun setColor(@ColorInt progressColor: Int) {
        setBackgroundColor(progressColor)
    }

    fun setDuration(durationMs: Long) {
        val width = (durationMs * pixelsPerMs).roundToInt()
        this.durationMs = durationMs
        layoutParams = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT)
    }

    fun setRecordingProgress(progress: Long) {
        // Progress is ignored before startDurationAnimation and after completeIfNear.
        if (animating) {
            animator?.currentPlayTime = progress
        }
    }
}
