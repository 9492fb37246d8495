/*
 * Draws a circular record indicator. A full ring is stroked with a sweep gradient and rotated by
 * the current angle, and a solid arc is drawn over it from that angle to 360 degrees. The animator
 * maps play time to angles 0 to 360, but it is never started. Its play time is set directly by
 * startWithRange and setProgress, and each update stores the angle and redraws. Call
 * startWithRange to fix the duration and offset, then start so that setProgress moves the angle,
 * and reset to go back to idle width and zero angle.
 */
package unnamed

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat

/**
 * Рисуем круг.
 */
class RecordProgressView(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle) {

    private var angle = 0F
    private var strokeWidth = 0F
    private var running = false
    private var offsetMs = 0L
    private val idleWidth: Float
    private val activeWidth: Float
    private val gradientColors: IntArray
    private val gradientPaint: Paint
    private val progressPaint: Paint
    private val animator = ValueAnimator()
    private var arcBounds = RectF()
    /**
     * Despite the name, false means arcBounds must be rebuilt on the next draw, so the inset
     * follows the current stroke width.
     */
    private var rectDirty = false

    init {
        animator.apply {
            repeatCount = 0
            setFloatValues(0F, 360F)
            interpolator = LinearInterpolator()
            addUpdateListener {
                angle = it.animatedValue as Float
                invalidate()
            }
        }
        // Rotating the whole view by -90 moves angle 0 of both arcs from three o'clock to twelve
        // o'clock.
        rotation = -90F
        val array = context.obtainStyledAttributes(attr, R.styleable.RecordProgressView)
        idleWidth = array.getDimension(R.styleable.RecordProgressView_recordIdleWidth, 0F)
        activeWidth = array.getDimension(R.styleable.RecordProgressView_recordActiveWidth, 0F)
        // Resolves a colour array from the style attribute, falling back to record_progress_gradient when the attribute
        // is absent.
        gradientColors = resources.getIntArray(array.getResourceId(R.styleable.RecordProgressView_recordGradientColors, R.array.record_progress_gradient))
        gradientPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            // strokeWidth is still zero here, and the setCircleWidth call below applies the real
            // idle width to both paints.
            strokeWidth = this@RecordProgressView.strokeWidth
            shader = SweepGradient(measuredWidth / 2F, measuredHeight / 2F, gradientColors, null)
        }
        progressPaint = Paint().apply {
            color = ContextCompat.getColor(
                context,
                array.getResourceId(R.styleable.RecordProgressView_recordProgressColor, R.color.record_progress_color)
            )
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = this@RecordProgressView.strokeWidth
        }
        setCircleWidth(idleWidth)
        // Recycled only after every attribute has been read.
        array.recycle()
    }

    private fun setCircleWidth(value: Float) {
        strokeWidth = value
        gradientPaint.strokeWidth = strokeWidth
        progressPaint.strokeWidth = strokeWidth
        rectDirty = false
    }

    fun start() {
        running = true
    }

    /**
     * The duration is endMs and the play time starts at endMs - startMs. For example, startMs 2000
     * and endMs 10000 give an offset of 8000, and linear interpolation gives an angle of 360 ×
     * 8000 / 10000 = 288.
     */
    fun startWithRange(startMs: Long, endMs: Long) {
        setCircleWidth(activeWidth)
        animator.duration = endMs
        animator.cancel()
        offsetMs = endMs - startMs
        animator.currentPlayTime = offsetMs
    }

    fun reset() {
        running = false
        setCircleWidth(idleWidth)
        animator.cancel()
        // cancel leaves the angle where it was, so it is zeroed and the view redrawn by hand.
        angle = 0F
        invalidate()
    }

    /**
     * arcBounds is inset by the stroke width on every side, and is rebuilt only after a width
     * change.
     */
    override fun onDraw(canvas: Canvas) {
        if (!rectDirty) {
            rectDirty = true
            arcBounds = RectF(
                strokeWidth + 0F,
                strokeWidth + 0F,
                measuredWidth - strokeWidth,
                measuredHeight - strokeWidth
            )
        }
        canvas.save()
        // Only the gradient ring is rotated. restore undoes the rotation before the progress arc
        // is drawn.
        canvas.rotate(angle, measuredWidth / 2F, measuredHeight / 2F)
        canvas.drawArc(arcBounds, 0F, 360F, false, gradientPaint)
        canvas.restore()
        // The arc sweeps the rest of the circle. At angle 0 it hides the whole gradient, and at
        // 360 its sweep is zero.
        canvas.drawArc(arcBounds, angle, 360F - angle, false, progressPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        gradientPaint.shader = SweepGradient(w / 2F, h / 2F, gradientColors, null)
    }

    fun setProgress(progressMs: Long) {
        // Ignored until start is called and after reset. With offset 8000 and duration 10000,
        // progress 1000 gives play time 9000 and an angle of 324.
        if (!running) return
        animator.currentPlayTime = offsetMs + progressMs
    }
}
