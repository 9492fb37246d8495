/*
 * Lays out recorded clips as a horizontal strip of RecordingProgressView entries. Every entry
 * after the first is preceded by a fixed-width separator view, and the entry before that separator
 * loses the separator's width. A TimeLineMode must be set before entries are started or added,
 * because each new entry takes its pixel scale from the mode's maximum duration and the view's
 * measured width. startEntry waits for layout before adding anything, and the progress, duration
 * and colour setters act only on the last entry. The strip and its children are clipped to a
 * rounded rectangle that is rebuilt on every size change.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.core.view.ViewCompat
import androidx.core.view.children
import unnamed.R.layout as Layouts
import unnamed.R.styleable as Styleable
import unnamed.getLayoutInflater

class TimeLineRecorderView
	@JvmOverloads
	constructor(
		context: Context,
		attr: AttributeSet? = null,
		defStyle: Int = 0
	) : LinearLayout(context, attr, defStyle) {

	// Declared lateinit, so createEntry (through pixelsPerMs) and startEntry throw
	// UninitializedPropertyAccessException if setTimeLineMode has not been called yet.
	private lateinit var timeLineMode: TimeLineMode

	// Running scale factor, starting at 1.0; applyTimeLineMode replaces it and passes it to every
	// entry's width animation.
	private var entryWidthScale = 1.0

	private val clipPath = Path()

	@ColorInt
	private val backgroundColor: Int

	@ColorInt
	private val lastEntryBackgroundColor: Int

	@ColorInt
	private val entryColor: Int

	@ColorInt
	private val highlightColor: Int

	private val entryWidth: Int
	private val cornerRadius: Int

	// Last RecordingProgressView child, skipping any separators after it; null when there are no
	// entries.
	private val lastEntry: RecordingProgressView?
		get() = children.filter(IsEntryFilter).lastOrNull() as? RecordingProgressView

	// Computed as measuredWidth over maxDurationMs, e.g. 1200 px over 60000 ms gives 0.02.
	private val pixelsPerMs: Double
		get() = measuredWidth / timeLineMode.maxDurationMs.toDouble()

	data class TimeLineMode(val modeId: Int, val maxDurationMs: Long)

	init {
		orientation = HORIZONTAL

		val array = context.obtainStyledAttributes(attr, Styleable.TimeLineRecorderView)

		backgroundColor = array.getColor(Styleable.TimeLineRecorderView_backgroundColor, Color.TRANSPARENT)
		lastEntryBackgroundColor = array.getColor(Styleable.TimeLineRecorderView_lastEntryBackgroundColor, Color.BLACK)
		entryColor = array.getColor(Styleable.TimeLineRecorderView_entryColor, Color.TRANSPARENT)
		highlightColor = array.getColor(Styleable.TimeLineRecorderView_highlightColor, Color.TRANSPARENT)
		entryWidth = array.getDimensionPixelSize(Styleable.TimeLineRecorderView_entryWidth, 0)
		cornerRadius = array.getDimensionPixelSize(Styleable.TimeLineRecorderView_cornerRadius, 0)

		setBackgroundColor(backgroundColor)

		// Clipping to the rounded path before super.draw confines both the background and all
		// children to the rounded corners.
		clipToOutline = true

		array.recycle()
	}

	override fun draw(canvas: Canvas) {
		canvas.clipPath(clipPath)

		super.draw(canvas)
	}

	private fun addSeparatorView() {
		addView(
			context.getLayoutInflater().inflate(Layouts.timeline_separator, this, false).apply {
				layoutParams = LayoutParams(entryWidth, LayoutParams.MATCH_PARENT).apply {
					gravity = Gravity.CENTER
				}

				// This runs before the separator is added, so lastEntry is still the previous
				// entry, and that entry gives up entryWidth pixels to make room.
				updateLastEntryLayoutParams { width -= entryWidth }

				setBackgroundColor(lastEntryBackgroundColor)
			}
		)
	}

	// Reassigning layoutParams makes the edited width take effect; does nothing when there are no
	// entries.
	private fun updateLastEntryLayoutParams(m: LayoutParams.() -> Unit) {
		lastEntry?.let {
			val layoutParams = (it.layoutParams as LayoutParams)

			m(layoutParams)

			it.layoutParams = layoutParams
		}
	}

	private fun updateEntriesScale(scale: Double) {
		children.filterIsInstance<RecordingProgressView>().forEach { view ->
			view.startWidthAnimation(scale)
		}
	}

	private fun getTotalDurationMs(): Long {
		return children.filterIsInstance<RecordingProgressView>()
			.fold(0L) { acc, view -> acc + view.durationMs }
	}

	private fun getTotalWidth(): Int {
		return children.filterIsInstance<RecordingProgressView>()
			.fold(0) { acc, view -> acc + view.measuredWidth }
	}

	private fun createEntry(): RecordingProgressView {
		return RecordingProgressView(context).apply {
			layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT)
			pixelsPerMs = this@TimeLineRecorderView.pixelsPerMs
			setColor(entryColor)
			cornerRadius = this@TimeLineRecorderView.cornerRadius
		}
	}

	private fun hasEntries(): Boolean {
		return children.find { it is RecordingProgressView } != null
	}

	private fun applyTimeLineMode(modeId: Int) {
		// Only mode 1 is handled; any other id throws IllegalStateException.
		when (modeId) {
			1 -> {
				// measuredWidth / 2 uses integer division; e.g. total entry width 300,
				// measuredWidth 1000 and scale 1.0 give 300 / 500.0 = 0.6.
				entryWidthScale = getTotalWidth() / (measuredWidth / 2 * entryWidthScale)
				updateEntriesScale(entryWidthScale)
			}
			else -> throw IllegalStateException("Not supported mode = $modeId")
		}
	}

	fun startEntry(
		durationMs: Long,
		minDurationMs: Long,
	) {
		// Remaining time is the mode's maximum minus the durations of all entries; when it is
		// negative, nothing is added.
		val addNewEntry: () -> Unit = {
			val remainingTimeMs = this@TimeLineRecorderView.timeLineMode.maxDurationMs - getTotalDurationMs()

			if (remainingTimeMs >= 0) {
				if (hasEntries()) {
					addSeparatorView()
				}

				val entry = createEntry()
				addView(entry)
				// If the gap left after durationMs would be shorter than minDurationMs, the entry
				// takes all remaining time; e.g. remaining 10000, durationMs 8000 and min 3000
				// leave 2000 < 3000, so the entry gets 10000.
				entry.setDuration(remainingTimeMs.let { if ((it - durationMs) < minDurationMs) it else durationMs })
			}
		}
		// The entry's scale depends on measuredWidth, so when layout is pending the work waits for
		// the next layout pass.
		if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
			addNewEntry()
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
						// Removing the listener first makes it fire only once.
						v.removeOnLayoutChangeListener(this)
						addNewEntry()
					}
				}
			)
		}
	}

	/**
	 * Update duration of last entry. If entry does not exists, do nothing
	 *
	 * @param durationMs entry duration
	 */
	fun updateLastEntryDuration(durationMs: Long) {
		lastEntry?.seekForward(durationMs)
	}

	/**
	 * Remove all entries and separators
	 */
	fun removeAllEntries() {
		removeAllViews()
	}

	fun removeLastEntry() {
		val subViews = children.toList().reversed()

		// The last two children are the last entry and the separator before it; with fewer than
		// two children, everything is cleared.
		if (subViews.size >= 2) {
			subViews.take(2).forEach { removeView(it) }
		} else {
			removeAllEntries()
		}

		// Gives back to the new last entry the width it lost when the removed separator was added.
		updateLastEntryLayoutParams { width += entryWidth }
	}

	override fun onSizeChanged(
		w: Int,
		h: Int,
		oldw: Int,
		oldh: Int
	) {
		super.onSizeChanged(w, h, oldw, oldh)
		clipPath.reset()
		clipPath.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), cornerRadius.toFloat(), cornerRadius.toFloat(), Path.Direction.CW)
	}

	fun highlightLastEntry() {
		lastEntry?.setColor(highlightColor)
	}

	fun resetLastEntryColor() {
		lastEntry?.setColor(entryColor)
	}

	fun setRecordingProgress(progressMs: Long) {
		lastEntry?.run {
			setRecordingProgress(progressMs)
		}
	}

	fun setTimeLineMode(newMode: TimeLineMode) {
		// The first call only stores the mode; later calls rescale existing children before the
		// new mode is stored.
		if (!this::timeLineMode.isInitialized || childCount <= 0) {
			// No mode set yet or no entries to rescale
		} else {
			applyTimeLineMode(newMode.modeId)
		}

		timeLineMode = newMode
	}

	/**
	 * Add new entry with the given duration
	 * **/
	fun addEntry(durationMs: Long) {
		// Durations of zero or less add neither an entry nor a separator.
		if (durationMs > 0L) {
			if (hasEntries()) {
				addSeparatorView()
			}

			val entry = createEntry()
			addView(entry)
			entry.startDurationAnimation(durationMs)
		}
	}

	/**
	 * Give the last entry the recorded duration and end its progress
	 * **/
	fun setLastRecordDuration(durationMs: Long) {
		lastEntry?.run {
			setRecordingProgress(durationMs)
			completeIfNear(0L)
		}
	}

	/**
	 * Complete the last child entry with the given duration
	 * **/
	fun setFirstEntryDuration(durationMs: Long) {
		// Does nothing unless the last child is an entry rather than a separator.
		children.lastOrNull()?.let { view ->
			(view as? RecordingProgressView)?.apply {
				completeIfNear(durationMs)
			}
		}
	}
}
