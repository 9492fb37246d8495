/*
 * Draws a rounded duration bar that is filled with the progress paint up to the recorded time, has
 * evenly spaced tick segments on top, and shows a vertical border where the user's drag has placed
 * the marker. Durations map linearly onto the width across the range from minDurationMs to
 * maxDurationMs. Positions map back to durations rounded down to 100 ms. After the first layout
 * the marker sits at the right edge, so the requested duration starts at the maximum. Every touch
 * down, move and up reports the current requested duration to onActionCallback, and changing any
 * duration property redraws the view.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import kotlin.math.max
import unnamed.R.color as Colors
import unnamed.R.dimen as Dimens
import unnamed.R.styleable as Styleable

/**
 * Allows us to display the video duration timeline and then choose how much video we need to record by sliding along the timeline.
 */
class VideoDurationTimeline
	@JvmOverloads
	constructor(
		context: Context,
		attr: AttributeSet? = null,
		defStyle: Int = 0
	) : View(context, attr, defStyle) {

	/**
	 * Minimal duration value. We can't set the duration less than this value.
	 */
	var minDurationMs: Long = 0
		set(value) {
			field = value
			invalidate()
		}

	var maxDurationMs: Long = 0
		set(value) {
			field = value
			invalidate()
		}

	var recordedDurationMs: Long = 0
		set(value) {
			field = value
			invalidate()
		}

	// X position of the marker in pixels; touch handling keeps it between the recorded position
	// and the width.
	private var touchPosition = 0f

	/**
	 * Paint that draws the part of the timeline after the recorded time
	 */
	private val backgroundPaint = Paint()

	/**
	 * Paint that draws recorded time part
	 */
	private val progressPaint = Paint()

	private val segmentPaint =
		Paint().apply {
			isAntiAlias = true
		}
	private val filledSegmentPaint =
		Paint().apply {
			isAntiAlias = true
		}
	private val borderPaint =
		Paint().apply {
			isAntiAlias = true

			style = Paint.Style.STROKE
			strokeCap = Paint.Cap.ROUND
		}

	private val clipPath = Path()

	private val segmentWidth: Float

	private val segmentHeightFraction: Float

	private val segmentDurationMs: Long

	private val cornerRadius: Float

	private val disabledAlpha: Float

	var onActionCallback: OnActionCallback? = null

	/**
	 * Convert recording duration to canvas offset
	 *
	 * @param durationMs Recording duration (Ms)
	 */
	fun durationToPosition(durationMs: Long) = if (maxDurationMs == 0L) 0f else durationMs * (width.toFloat() / (maxDurationMs - minDurationMs))

	/**
	 * Convert canvas offset to the recording duration
	 *
	 * @param position canvas offset
	 */
	private fun positionToDuration(position: Float) = (((position * (maxDurationMs - minDurationMs)) / width).toLong() + minDurationMs) / 100L * 100L

	/**
	 * Get recording duration requested by user
	 */
	val requestedDurationMs
		get() = positionToDuration(touchPosition)

	init {
		// Places the marker at the right edge once a size is known.
		if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
			touchPosition = width.toFloat()
			notifyActionCallback()
		} else {
			addOnLayoutChangeListener(
				object : OnLayoutChangeListener {
					override fun onLayoutChange(
						v: View,
						left: Int,
						top: Int,
						right: Int,
						bottom: Int,
						oldLeft: Int,
						oldTop: Int,
						oldRight: Int,
						oldBottom: Int
					) {
						v.removeOnLayoutChangeListener(this)
						// At the right edge the requested duration equals maxDurationMs rounded
						// down to 100 ms; a callback set after this layout pass does not receive
						// this value.
						touchPosition = width.toFloat()
						notifyActionCallback()
					}
				}
			)
		}

		val array = context.obtainStyledAttributes(attr, Styleable.VideoDurationTimeline)
		backgroundPaint.color = array.getColor(Styleable.VideoDurationTimeline_backgroundColor, ContextCompat.getColor(context, Colors.timeline_background))
		progressPaint.color = array.getColor(Styleable.VideoDurationTimeline_progressColor, ContextCompat.getColor(context, Colors.timeline_progress))
		segmentWidth = array.getDimension(Styleable.VideoDurationTimeline_segmentWidth, context.resources.getDimension(Dimens.timeline_segment_width))
		segmentHeightFraction = array.getFloat(Styleable.VideoDurationTimeline_segmentHeightFraction, 0.2f)
		segmentDurationMs = array.getInt(Styleable.VideoDurationTimeline_segmentDurationMs, 1000).toLong()
		segmentPaint.color = array.getColor(Styleable.VideoDurationTimeline_segmentColor, ContextCompat.getColor(context, Colors.timeline_segment))
		filledSegmentPaint.color = array.getColor(Styleable.VideoDurationTimeline_filledSegmentColor, ContextCompat.getColor(context, Colors.timeline_filled_segment))
		val borderWidth = array.getDimension(Styleable.VideoDurationTimeline_borderWidth, context.resources.getDimension(Dimens.timeline_border_width))
		val borderColor = array.getColor(Styleable.VideoDurationTimeline_borderColor, ContextCompat.getColor(context, Colors.timeline_border))
		borderPaint.strokeWidth = borderWidth
		borderPaint.color = borderColor
		cornerRadius = array.getDimension(Styleable.VideoDurationTimeline_cornerRadius, context.resources.getDimension(Dimens.timeline_corner_radius))
		disabledAlpha = array.getFloat(Styleable.VideoDurationTimeline_disabledAlpha, 0.5f)

		array.recycle()
	}

	private fun drawBorder(
		canvas: Canvas,
		timePosition: Float
	) {
		// Inset by half the stroke width, so the round-capped line stays inside the view
		// vertically.
		val offset = borderPaint.strokeWidth / 2
		canvas.drawLine(timePosition, offset, timePosition, canvas.height - offset, borderPaint)
	}

	private fun drawBackground(
		canvas: Canvas,
		timePosition: Float
	) {
		canvas.drawRect(
			timePosition,
			0f,
			canvas.width.toFloat(),
			canvas.height.toFloat(),
			backgroundPaint
		)
	}

	private fun drawSegments(
		canvas: Canvas,
		timePosition: Float
	) {
		((maxDurationMs - minDurationMs) / segmentDurationMs).toInt().let { count ->
			val segmentCount = count + 1

			// Calculate the gap between segments
			val gapWidth = (canvas.width.toFloat() - segmentWidth * segmentCount) / (segmentCount - 1)

			val segmentHeight = canvas.height * segmentHeightFraction

			// Calculate half of the free vertical space around a segment
			val heightHalf = (canvas.height - segmentHeight) / 2
			val segmentBottom = segmentHeight + heightHalf

			// The first and last slots fall on the bar's edges and are skipped, so the example
			// draws 9 ticks; when the range is shorter than one segment, the loop draws nothing.
			for (i in 1..<segmentCount - 1) {
				val left = i * gapWidth + i * segmentWidth
				val right = left + segmentWidth

				// A tick counts as filled only when its right edge lies at or before the recorded
				// position.
				canvas.drawRect(left, heightHalf, right, segmentBottom, if (right <= timePosition) filledSegmentPaint else segmentPaint)
			}
		}
	}

	private fun drawProgress(
		canvas: Canvas,
		timePosition: Float
	) {
		canvas.drawRect(
			0f,
			0f,
			timePosition,
			canvas.height.toFloat(),
			progressPaint
		)
	}

	override fun onDraw(canvas: Canvas) {
		canvas.clipPath(clipPath)

		// Recorded time is measured from minDurationMs and clamped at zero.
		val timeOffset = max(recordedDurationMs - minDurationMs, 0L)

		// E.g. width 1000, min 3000 and max 13000 put an offset of 5000 ms at 500 px.
		val timePosition = durationToPosition(timeOffset)

		// The order matters: background covers from the recorded position rightwards, ticks go
		// over both, and the marker is drawn last on top.
		drawProgress(canvas, timePosition)
		drawBackground(canvas, timePosition)
		drawSegments(canvas, timePosition)
		drawBorder(canvas, touchPosition)
	}

	override fun onSizeChanged(
		w: Int,
		h: Int,
		oldw: Int,
		oldh: Int
	) {
		super.onSizeChanged(w, h, oldw, oldh)
		clipPath.reset()
		clipPath.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), cornerRadius, cornerRadius, Path.Direction.CW)
	}

	private fun notifyActionCallback() {
		// E.g. marker at 333 px with width 1000 and range 3000 to 13000 gives 3330 + 3000 = 6330,
		// rounded down to 6300.
		onActionCallback?.onDurationRequested(requestedDurationMs)
	}

	override fun onTouchEvent(event: MotionEvent): Boolean {
		if (!isEnabled) {
			// While disabled, the view still consumes touches but ignores them.
			return true
		}

		if (event.actionMasked == MotionEvent.ACTION_DOWN) {
			// Stops the parent from taking over the drag once a gesture starts here.
			parent?.requestDisallowInterceptTouchEvent(true)
		}

		when (event.actionMasked) {
			MotionEvent.ACTION_DOWN,
			MotionEvent.ACTION_MOVE,
			-> {
				touchPosition = event.x

				val recordedPosition = when (recordedDurationMs) {
					0L -> 0f
					else -> durationToPosition(max(recordedDurationMs - minDurationMs, 0L))
				}

				// The marker cannot move left of the already recorded length or past the right
				// edge.
				touchPosition = touchPosition.coerceAtLeast(recordedPosition).coerceAtMost(width.toFloat())

				notifyActionCallback()

				invalidate()
			}

			MotionEvent.ACTION_UP -> {
				// Reports the final value again when the finger lifts.
				notifyActionCallback()
				invalidate()
			}

			else -> invalidate()
		}

		// Always returning true keeps every later event of the gesture coming to this view.
		return true
	}

	override fun setEnabled(enabled: Boolean) {
		super.setEnabled(enabled)

		// Dims the view by disabledAlpha, 0.5 unless set in attributes.
		alpha = if (enabled) 1f else disabledAlpha
	}

	interface OnActionCallback {
		fun onDurationRequested(durationMs: Long)
	}
}
