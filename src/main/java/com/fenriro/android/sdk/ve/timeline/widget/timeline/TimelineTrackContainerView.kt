/*
 * Hosts one child view per timeline effect on a vertically scrollable stack of tracks. Each child
 * sits at x from its start time multiplied by pixelsPerMs and at y from its track index. The
 * setters for effects, selection and scale only post one refresh, which matches children to
 * effects by uuid and then creates, updates or removes views. A long press hands a child to the
 * drag controller; DragHandler then moves or resizes it, scrolls near the edges, tints it by
 * whether the drop spot is free, and reports the rebuilt effect through ActionCallback. Horizontal
 * scrolling follows the callback's currentPosition on each draw, while vertical scrolling uses
 * scrollY driven by a Scroller.
 */
package com.fenriro.android.sdk.ve.timeline.widget.timeline

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.SystemClock
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.Scroller
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.children
import com.fenriro.sdk.ve.player.MusicEffect
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import unnamed.ObjectEffect
import unnamed.R
import unnamed.TimelineItem
import unnamed.TimelineViewProvider
import unnamed.setOnDebouncedClicked

class TimelineTrackContainerView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attr, defStyle) {

    /**
     * Says which part of a child is being dragged: a left or right trim handle resizes it and
     * EFFECT moves the whole view. Both onDrag and adjustForScroll dispatch on this value.
     */
    enum class PointerType {
        LEFT_POINTER,
        RIGHT_POINTER,
        EFFECT
    }


    /**
     * Filled in onMeasure from the global visible rect, with its right edge capped at the screen
     * width; the edge tests for drops and autoscroll compare raw touch coordinates against it.
     */
    private val bounds = Rect()
    /**
     * While this controller tracks a child, this view's own intercept and touch handling stand
     * aside.
     */
    private val dragController = DragTouchListener(DragHandler())
    /**
     * Posted by scheduleUpdate, so several setter calls before the next frame collapse into a
     * single performUpdate.
     */
    private val refreshRunnable = Runnable(::performUpdate)
    private val scroller = Scroller(context, DecelerateInterpolator())
    /**
     * Set to false when a fling or track step starts, and set back to true by dispatchDraw once
     * the scroller has finished.
     */
    private var isScrollAllowed = true
    private val itemHeight: Int
    private val itemSpacing: Int
    private val defaultColor: Int
    private val highlightAlpha: Int
    private val dimAlpha: Int
    /**
     * Fraction of the bounds width at each side that triggers horizontal autoscroll during a drag,
     * clamped to 0..1.
     */
    private val edgeRatio: Float
    private val contentPadding: Int
    private val scrollStep: Int

    private var selectedEffect: TimelineItem? = null
    /**
     * Converts milliseconds to pixels; for example, 0.1 places an effect starting at 2000 ms 200
     * px after startOffset. Zero means no scale is known yet, so no views are built.
     */
    private var pixelsPerMs: Double = 0.0
    /**
     * The callback's currentPosition at the previous draw; the difference from the current value
     * tells how far the timeline moved under a dragged view.
     */
    private var lastPosition: Int = 0

    private lateinit var gestureDetector: GestureDetector

    private var lastRawY: Float = 0f
    /**
     * Raw y at ACTION_DOWN; the gesture becomes a vertical scroll once the finger moves more than
     * 10 px away from it.
     */
    private var touchDownY: Float = 0f
    private var isDragging: Boolean = false

    /**
     * Must be set before the first refresh that runs with a nonzero scale, because building views
     * reads it.
     */
    lateinit var timelineViewProvider: TimelineViewProvider
    var actionCallback: ActionCallback? = null

    /**
     * A real change rebuilds the track y table and remeasures; setting the same value does
     * nothing.
     */
    var timelineCount: Int = 1
        set(value) {
            val old = field
            field = value
            if (old != value) {
                timelineYPositions = buildYPositions(value)
                requestLayout()
            }
        }

    /**
     * Caps the measured height; tracks beyond this count are reached by scrolling vertically.
     */
    var maxVisibleTimelineCount: Int = 5
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }

    /**
     * Maps each track index to its top y; it is rebuilt whenever timelineCount changes.
     */
    private var timelineYPositions: Map<Int, Float> = buildYPositions(timelineCount)

    private var effects: List<TimelineItem> = emptyList()

    /**
     * Replaces the whole list; children are matched against it on the next posted refresh.
     */
    fun setEffectsInfo(info: List<TimelineItem>) {
        effects = info
        scheduleUpdate()
    }

    fun setSelectedEffect(effect: TimelineItem?) {
        selectedEffect = effect
        scheduleUpdate()
    }

    fun setPixelsPerMs(pixelsPerMs: Double) {
        this.pixelsPerMs = pixelsPerMs
        scheduleUpdate()
    }

    /**
     * A tap raises the child above overlapping siblings and reports the effect tagged on it.
     */
    private val onViewSelected: (View) -> Unit = {
        it.bringToFront()
        getEffectOf(it)?.let { effect -> actionCallback?.onEffectSelected(effect) }
    }

    /**
     * Only tagged children can be dragged; an already set handle type is kept, otherwise the whole
     * effect is moved. Returning false leaves the long click unconsumed.
     */
    private val onLongClickListener = OnLongClickListener {
        getEffectOf(it) ?: return@OnLongClickListener false
        it.setPointerType(it.pointerType ?: PointerType.EFFECT)
        dragController.startTracking(it)
        false
    }

    init {
        // Alpha values are clamped to 0..255 because they are used as color alpha components.
        val attributes = context.obtainStyledAttributes(attr, R.styleable.TimelineEffectEditorView)
        itemHeight = attributes.getDimensionPixelSize(R.styleable.TimelineEffectEditorView_itemHeight, context.resources.getDimensionPixelSize(R.dimen.timeline_track_height))
        itemSpacing = attributes.getDimensionPixelSize(R.styleable.TimelineEffectEditorView_itemSpacing, context.resources.getDimensionPixelSize(R.dimen.timeline_track_spacing))
        defaultColor = attributes.getColor(R.styleable.TimelineEffectEditorView_defaultColor, Color.GRAY)
        dimAlpha = attributes.getInteger(R.styleable.TimelineEffectEditorView_dimAlpha, 100).coerceIn(0..255)
        highlightAlpha = attributes.getInteger(R.styleable.TimelineEffectEditorView_highlightAlpha, 200).coerceIn(0..255)
        edgeRatio = attributes.getFloat(R.styleable.TimelineEffectEditorView_edgeRatio, 0.1f).coerceIn(0f, 1f)
        contentPadding = attributes.getDimensionPixelSize(R.styleable.TimelineEffectEditorView_contentPadding, context.resources.getDimensionPixelSize(R.dimen.timeline_track_padding))
        scrollStep = attributes.getDimensionPixelOffset(R.styleable.TimelineEffectEditorView_scrollStep, context.resources.getDimensionPixelSize(R.dimen.timeline_scroll_step))
        attributes.recycle()
        // Runs last so the lateinit detector exists before any touch reaches onTouchEvent.
        initGestureDetector()
    }

    /**
     * Example: 3 tracks of height 40 with spacing 8 and no margins or padding give 120 + 16 = 136
     * px.
     */
    private fun measureHeight(inlineTimelineCount: Int) = inlineTimelineCount * itemHeight +
            (inlineTimelineCount - 1) * itemSpacing +
            ((layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0) +
            ((layoutParams as? MarginLayoutParams)?.topMargin ?: 0) +
            paddingBottom +
            paddingTop

    /**
     * Example: with height 40, spacing 8 and paddingTop 0, index 0 maps to 0, 1 to 48 and 2 to 96.
     */
    private fun buildYPositions(count: Int): Map<Int, Float> =
        (0 until count).map { index -> index to (index.toFloat() * itemHeight + itemSpacing * index + paddingTop) }.toMap()

    /**
     * Full content height minus visible height; for example, a range of 136 and a height of 96
     * allow scrolling up to 40 px.
     */
    private fun getMaxScrollY(): Int =
        computeVerticalScrollRange() - computeVerticalScrollExtent()

    /**
     * Keeps the provider's width when it is positive, otherwise wraps the content, and always uses
     * itemHeight. The tint color is stored under tag_track_color so drags can restore it.
     */
    private fun createEffectView(
        effect: TimelineItem
    ) = timelineViewProvider.createView(context, effect, pixelsPerMs)
        .apply {
            layoutParams = ViewGroup.LayoutParams(
                layoutParams?.width?.takeIf { it > 0 } ?: ViewGroup.LayoutParams.WRAP_CONTENT,
                itemHeight
            )
            setBackgroundResource(timelineViewProvider.getBackgroundRes(this))
            val color = timelineViewProvider.provideColor(this, highlightAlpha)
            applyColorFilter(this, color)
            setTag(R.id.tag_track_color, color)
            setPadding(contentPadding, contentPadding, contentPadding, contentPadding)
        }.let { setupEffectView(it, effect) }

    /**
     * Widths, layout params and the color tag belong to the inner content view, so size and color
     * work goes through this.
     */
    private fun View.unwrapView() = if (this is TrimHandlesView) getContentView() else this

    private fun getEffectOf(view: View): TimelineItem? =
        view.getTag(R.id.tag_timed_item) as? TimelineItem

    /**
     * Picks the track whose top is nearest to y; an empty table yields track 0.
     */
    private fun findClosestIndex(y: Float): Int =
        timelineYPositions.entries.minByOrNull { abs(y - it.value) }?.key ?: 0

    /**
     * While dragging, a valid spot keeps the track's own color and an invalid one switches to
     * defaultColor; both use dimAlpha.
     */
    private fun getTrackColor(color: Int, success: Boolean) =
        ColorUtils.setAlphaComponent(if (success) color else defaultColor, dimAlpha)

    private fun getLeftPointer(view: View): View? =
        if (view is TrimHandlesView) view.leftPointer else null

    private fun initGestureDetector() {
        gestureDetector = GestureDetector(
            context,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onFling(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    velocityX: Float,
                    velocityY: Float
                ): Boolean {
                    // The velocity is negated because a swipe up must raise scrollY; dispatchDraw
                    // reads the scroller's position within 0..getMaxScrollY().
                    scroller.fling(0, scrollY, 0, -velocityY.roundToInt(), 0, 0, 0, getMaxScrollY())
                    isScrollAllowed = false
                    return true
                }
            })
    }

    private fun updateEffectViews() {
        // First removes children whose tagged uuid is absent from effects; untagged children are
        // left alone.
        children.toList().forEach {
            val effect = getEffectOf(it) ?: return@forEach
            if (effect.uuid !in effects.map(TimelineItem::uuid)) {
                removeView(it)
            }
        }
        // Then each effect either updates its existing child, with the provider given both the new
        // and the old effect, and is repositioned and retagged, or gets a new view.
        effects.forEach { effect ->
            children.find { getEffectOf(it)?.uuid == effect.uuid }?.also {
                getEffectOf(it)?.let { oldEffect ->
                    timelineViewProvider.updateView(it.unwrapView(), effect, oldEffect)
                }
                updateViewPosition(it, effect)
            } ?: addView(createEffectView(effect))
        }
    }

    private fun scheduleUpdate() {
        // Removing the pending runnable first keeps at most one refresh queued.
        removeCallbacks(refreshRunnable)
        post(refreshRunnable)
    }

    private fun performUpdate() {
        // Views are only built once a scale is known, since positions and widths derive from it.
        if (pixelsPerMs != 0.0) {
            updateEffectViews()
        }
        notifyScrollState()
    }

    /**
     * A drag counts as past the bottom only when no more downward scrolling is possible and the
     * raw y lies below bounds.
     */
    private fun isDraggedPastBottom(y: Float) =
        !canScrollVertically(1) && y > bounds.bottom

    private fun isDraggedPastTop(y: Float) =
        !canScrollVertically(-1) && y < bounds.top

    private fun notifyScrollState() {
        val canScrollUp = canScrollVertically(-1)
        val canScrollDown = canScrollVertically(1)
        actionCallback?.updateScrollState(canScrollUp, canScrollDown)
    }

    /**
     * With extent equal to the height and range equal to the full track height, scrolling exists
     * only when timelineCount exceeds maxVisibleTimelineCount.
     */
    override fun computeVerticalScrollExtent(): Int =
        height

    override fun computeVerticalScrollRange(): Int =
        measureHeight(timelineCount)

    override fun dispatchDraw(canvas: Canvas) {
        // Horizontal scrolling translates the whole container to x = -currentPosition. A tracked
        // view is first shifted by the scroll delta so it stays under the finger.
        val scrollX = actionCallback?.currentPosition ?: 0
        dragController.getTrackedView()?.let { view ->
            adjustForScroll(view, scrollX, lastPosition)
        }
        x = -scrollX.toFloat()
        lastPosition = scrollX
        // The vertical Scroller is advanced here on each draw, and its result is clamped into the
        // valid range.
        if (scroller.computeScrollOffset()) {
            scrollY = scroller.currY.coerceIn(0, getMaxScrollY())
        } else if (!isScrollAllowed) {
            isScrollAllowed = true
        }
        super.dispatchDraw(canvas)
    }

    /**
     * Always reports the event as handled, so this view keeps receiving the rest of the gesture
     * even when nothing consumed the down event.
     */
    override fun dispatchTouchEvent(ev: MotionEvent) = super.dispatchTouchEvent(ev).let { true }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // During a child drag the superclass still sees the event, but the gesture is never
        // intercepted.
        if (dragController.hasTrackedView()) {
            super.onInterceptTouchEvent(event)
            return false
        }
        return when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A new touch stops any running fling and resets the drag threshold.
                scroller.forceFinished(true)
                isDragging = false
                touchDownY = event.rawY
                lastRawY = event.rawY
                false
            }

            MotionEvent.ACTION_MOVE -> {
                if (abs(event.rawY - touchDownY) > 10f) {
                    isDragging = true
                    return true
                }
                false
            }

            // An up that ends a vertical drag is intercepted so the child under the finger does
            // not receive it as a click.
            MotionEvent.ACTION_UP -> {
                if (isDragging) {
                    isDragging = false
                    return true
                }
                false
            }

            else -> false
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val height = measureHeight(timelineCount)
        // Width reaches the right edge of the furthest child, or the spec size when there are no
        // children.
        val width = children.map { (it.measuredWidth + it.x).roundToInt() }.maxOrNull() ?: MeasureSpec.getSize(widthMeasureSpec)
        // Example: 8 tracks with 5 visible measure the height of 5 tracks, and the rest is reached
        // by scrolling.
        setMeasuredDimension(width, min(height, measureHeight(maxVisibleTimelineCount)))
        getGlobalVisibleRect(bounds)
        bounds.right = min(width, context.resources.displayMetrics.widthPixels)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Keeps the owner's up and down scroll indicators current after every scroll change.
        notifyScrollState()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (dragController.hasTrackedView()) {
            return true
        }
        gestureDetector.onTouchEvent(event)
        if (event.actionMasked == MotionEvent.ACTION_MOVE && isDragging) {
            // The scroll follows the finger incrementally: moving down 12 px lowers scrollY by 12
            // within 0..getMaxScrollY().
            val dy = (event.rawY - lastRawY).roundToInt()
            scrollY = (scrollY - dy).coerceIn(0, getMaxScrollY())
        }
        lastRawY = event.rawY
        // Before the 10 px threshold the event is left unconsumed.
        return isDragging
    }

    // Keeps the width between the effect's minimal duration and the free space up to the nearest neighbour on the same track.
    private fun View.clampWidth(widthPx: Int, isLeft: Boolean): Int {
        // Only children at exactly the same y, meaning the same track, can block the resize.
        val neighbors = children.asSequence()
            .filterNot { it === this }
            .filter { it.y == y }
        // The minimum width is durationMs times the scale; for example, 1000 ms at 0.1 gives 100
        // px.
        val durationPx = ((actionCallback?.durationMs ?: 0L) * pixelsPerMs).roundToInt()
        // For the left handle, the width may grow back to the end of the previous neighbour, or to
        // startOffset. Example: x 300 and width 100 with the previous view ending at 250 allow up
        // to 150.
        val maxBound = if (isLeft) {
            val previous = neighbors.filter { it.x <= x }.maxByOrNull { it.x }
            val previousEnd = previous?.let { it.x.roundToInt() + it.unwrapView().width } ?: (actionCallback?.startOffset ?: 0)
            x.roundToInt() + unwrapView().width - previousEnd
        } else {
            // For the right handle, the width may grow up to the next neighbour's x, or else to
            // the end of the timeline less the left handle's width.
            val totalWidth = actionCallback?.totalWidth ?: Int.MAX_VALUE
            val startOffset = actionCallback?.startOffset ?: 0
            val pointerWidth = getLeftPointer(this)?.width ?: 0
            val next = neighbors.filter { it.x >= x }.minByOrNull { it.x }
            val nextStart = next?.let { it.x.toInt() } ?: (totalWidth + startOffset * 2 - pointerWidth)
            nextStart - x.roundToInt()
        }
        return widthPx.coerceIn(durationPx, maxBound)
    }

    /**
     * Keeps the left edge between startOffset and startOffset + totalWidth minus the duration
     * width. Example: offset 50, total 1000 and width 100 keep x in 50..950; if that range is
     * inverted, the upper bound wins.
     */
    private fun clampX(x: Float): Float {
        val startPos = (actionCallback?.startOffset ?: 0).toFloat()
        val endPos = startPos + (actionCallback?.totalWidth ?: 0).toFloat()
        val width = ((actionCallback?.durationMs ?: 0L) * pixelsPerMs).toFloat()
        return min(max(x, startPos), endPos - width)
    }

    /**
     * Snaps to the nearest track top that lies inside the visible scroll window, or to 0 when none
     * does.
     */
    private fun findNearestVisibleY(y: Float): Float =
        timelineYPositions.filter { it.value in scrollY.toFloat()..(scrollY + computeVerticalScrollExtent()).toFloat() }
            .minByOrNull { abs(y - it.value) }?.value ?: 0f

    private fun applyColorFilter(view: View, color: Int) {
        // DST_OVER keeps the background's own pixels on top, so the color shows only where the
        // background is transparent.
        view.background.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                color, BlendModeCompat.DST_OVER
            )
        )
    }

    private fun updateViewPosition(view: View, effect: TimelineItem) {
        tagEffect(view, effect)
        // x is startTime times the scale plus startOffset. timelineIndex must be a key of the
        // track table, since getValue throws for a missing key.
        view.x = (effect.startOnTimelineMs * pixelsPerMs).toFloat() + (actionCallback?.startOffset ?: 0)
        view.y = timelineYPositions.getValue(effect.timelineIndex)
        view.isSelected = effect.uuid == selectedEffect?.uuid
    }

    private fun tagEffect(view: View, effect: TimelineItem) =
        view.setTag(R.id.tag_timed_item, effect)

    /**
     * Moves or resizes the tracked view by the same amount the timeline scrolled since the last
     * draw.
     */
    private fun adjustForScroll(view: View, current: Int, last: Int) {
        when (view.pointerType) {
            PointerType.EFFECT -> view.x = clampX(view.x + current - last)
            PointerType.RIGHT_POINTER -> resizeFromRightPointer(view, current - last)
            PointerType.LEFT_POINTER -> resizeFromLeftPointer(view, current - last)
            else -> Unit
        }
    }

    /**
     * Shrinks the width by offset and moves x by the same amount so the right edge stays put.
     * Example: width 200 with offset 20 gives width 180 and x + 20; when clamping leaves x
     * unchanged, the width is left alone too.
     */
    private fun resizeFromLeftPointer(view: View, offset: Int) {
        val target = view.unwrapView()
        val layout = target.layoutParams
        val width = view.clampWidth(layout.width - offset, true)
        val x = clampX(view.x + layout.width - width)
        if (view.x != x) {
            view.x = x
            layout.width = width
        }
        target.layoutParams = layout
    }

    /**
     * Only the width changes, so the left edge stays fixed.
     */
    private fun resizeFromRightPointer(view: View, offset: Int) {
        val target = view.unwrapView()
        val layout = target.layoutParams
        layout.width = view.clampWidth(layout.width + offset, false)
        target.layoutParams = layout
    }

    private fun setupEffectView(
        view: View,
        effect: TimelineItem
    ): View {
        // Wraps the view in trim handles when the callback asks for pointers, so actionCallback
        // must be set before views are created. Listeners go on the outer view.
        val target = if (actionCallback?.hasPointers == true) {
            TrimHandlesView(view, context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        } else {
            view
        }
        target.setOnDebouncedClicked(onViewSelected)
        target.setOnTouchListener(dragController)
        target.setOnLongClickListener(onLongClickListener)
        updateViewPosition(target, effect)
        return target
    }

    private inner class DragHandler : DragTouchListener.TouchCallback {
        /**
         * Horizontal autoscroll step, which grows by scrollStep on each tick while the finger
         * stays at an edge (10, 20, 30 for a step of 10) and resets to 0 away from the edges.
         */
        private var scrollDelta: Int = 0
        /**
         * -1 marks that no drag is in progress; onDrag seeds the value from the first event.
         */
        private var lastX: Float = -1f
        private var lastY: Float = -1f
        private var lastVerticalScrollTime = -1L
        private var lastHorizontalScrollTime = -1L

        /**
         * When an editable whole-effect drag goes past the top it targets track 0 and marks the
         * top edge active. Past the bottom it targets count, one past the last track; otherwise it
         * takes the nearest track.
         */
        private fun resolveTimelineIndex(y: Float, type: PointerType, rawY: Float): Int {
            val count = timelineCount
            if (type == PointerType.EFFECT &&
                actionCallback?.isEditable == true
            ) {
                return when {
                    isDraggedPastTop(rawY) -> {
                        actionCallback?.setTopEdgeActive(true)
                        0
                    }

                    isDraggedPastBottom(rawY) -> {
                        actionCallback?.setTopEdgeActive(false)
                        count
                    }

                    else -> findClosestIndex(y)
                }
            }
            return findClosestIndex(y)
        }

        private fun buildUpdatedEffect(
            view: View,
            rawY: Float
        ): TimelineItem {
            val effect = getEffectOf(view) ?: error("Timed effect is null!")
            val startOffset = actionCallback?.startOffset ?: 0
            // Example: x 250, offset 50 and scale 0.1 give 2000 ms.
            val timeMs = ((view.x - startOffset) / pixelsPerMs).roundToLong()
            val index = resolveTimelineIndex(view.y, view.pointerType ?: PointerType.EFFECT, rawY)
            val durationMs = (view.unwrapView().width / pixelsPerMs).roundToLong()
            // A music effect stores the time as startOnTimelineMs and keeps its duration; only text and
            // sticker effects take a new start and duration.
            return when (effect) {
                is MusicEffect -> effect.copy(timelineIndex = index, startOnTimelineMs = timeMs)
                is ObjectEffect.TextEffect -> effect.copy(timelineIndex = index, startOnTimelineMs = timeMs, effectDurationMs = durationMs)
                is ObjectEffect.StickerEffect -> effect.copy(timelineIndex = index, startOnTimelineMs = timeMs, effectDurationMs = durationMs)
                else -> error("Not supported effect type")
            }
        }

        private fun bringViewToFront(view: View) = view.bringToFront()

        // Scrolls the timeline sideways while the finger stays near the left or right edge.
        private fun scrollHorizontally(rawX: Float) {
            val now = SystemClock.elapsedRealtime()
            // Throttled to at most one step every 30 ms.
            if (now - lastHorizontalScrollTime < 30L) return
            val dx = when {
                rawX > bounds.width() * (1 - edgeRatio) -> scrollDelta + scrollStep
                rawX < bounds.width() * edgeRatio -> scrollDelta - scrollStep
                else -> 0
            }
            scrollDelta = dx
            actionCallback?.onScrollBy(dx)
            lastHorizontalScrollTime = now
        }

        // Scrolls one track up or down while the finger stays near the top or bottom edge.
        private fun scrollVertically(rawY: Float) {
            val now = SystemClock.elapsedRealtime()
            // Steps one track (height plus spacing) at most every 400 ms; away from the edges a
            // zero-length scroll still starts.
            if (now - lastVerticalScrollTime < 400L) return
            val scrollY = when {
                rawY < bounds.top + itemHeight / 2 -> -(itemHeight + itemSpacing)
                rawY > bounds.bottom - itemHeight / 2 -> itemHeight + itemSpacing
                else -> 0
            }
            this@TimelineTrackContainerView.scroller.startScroll(
                0, this@TimelineTrackContainerView.scrollY, 0, scrollY
            )
            isScrollAllowed = false
            lastVerticalScrollTime = now
        }

        private fun moveView(view: View, rawX: Float, rawY: Float) {
            // x follows the finger's horizontal delta since the last event, within clampX.
            view.x = clampX(view.x + rawX - lastX)
            // The finger's raw y minus the grab offset plus scrollY gives a content y, which snaps
            // to the nearest visible track.
            view.y = findNearestVisibleY(rawY - lastY + scrollY)
            val color = view.unwrapView().getTag(R.id.tag_track_color).let { it as? Int } ?: 0
            val writable = checkDropPosition(view, rawY)
            applyColorFilter(view.unwrapView(), getTrackColor(color, writable))
        }

        override fun onTrackingStarted(view: View) {
            view.bringToFront()
            // Dragging a whole effect starts with the valid tint and clears the current selection.
            if (view.pointerType == PointerType.EFFECT) {
                val color = view.unwrapView().getTag(R.id.tag_track_color).let { it as? Int } ?: 0
                applyColorFilter(view.unwrapView(), getTrackColor(color, true))
                actionCallback?.onEffectSelected(null)
            }
            if (view is TrimHandlesView) {
                view.setPointerActivated(true)
            }
            actionCallback?.onInteractionEnd()
        }

        override fun onDrag(view: View, offsetX: Float, offsetY: Float, rawX: Float, rawY: Float) {
            if (lastX == -1f) lastX = rawX
            // lastY is stored once as the grab offset, meaning the finger's distance from the view
            // top in content coordinates.
            if (lastY == -1f) lastY = (rawY - view.y + scrollY)

            when (view.pointerType) {
                PointerType.RIGHT_POINTER -> resizeFromRightPointer(view, (rawX - lastX).roundToInt())
                PointerType.LEFT_POINTER -> resizeFromLeftPointer(view, (rawX - lastX).roundToInt())
                PointerType.EFFECT -> {
                    moveView(view, rawX, rawY)
                    scrollVertically(rawY)
                    if (actionCallback?.isEditable == true) {
                        actionCallback?.setEdgeState(isDraggedPastTop(rawY), isDraggedPastBottom(rawY))
                    }
                }

                else -> Unit
            }
            // Horizontal autoscroll applies to all drag types, including handle resizes.
            scrollHorizontally(rawX)
            lastX = rawX
            requestLayout()
            // Live updates happen only when the callback agrees, and the prepared effect is
            // retagged so the next step compares against it.
            val effect = getEffectOf(view) ?: return
            if (actionCallback?.shouldUpdateEffect(effect) == true) {
                val updated = actionCallback?.prepareEffectUpdate(buildUpdatedEffect(view, rawY)) ?: return
                tagEffect(view, updated)
                timelineViewProvider.updateView(view.unwrapView(), updated, effect)
            }
        }

        override fun onTrackingEnded(view: View, rawY: Float) {
            lastY = -1f
            lastX = -1f
            val color = view.unwrapView().getTag(R.id.tag_track_color).let { it as? Int } ?: 0
            applyColorFilter(view.unwrapView(), color)
            // An invalid drop rebuilds the views from the effect list, which puts the view back
            // where its stored effect says.
            if (!checkDropPosition(view, rawY)) {
                updateEffectViews()
            } else {
                val startOffset = actionCallback?.startOffset ?: 0
                val updated = buildUpdatedEffect(view, rawY)
                actionCallback?.onEffectChanged(updated)
                // For a handle drag, the timeline scrolls by the distance between the moved edge
                // and the current scroll position.
                val delta = when (view.pointerType) {
                    PointerType.RIGHT_POINTER ->
                        (view.x + view.unwrapView().width - startOffset - lastPosition).roundToInt()
                    PointerType.LEFT_POINTER ->
                        (view.x - startOffset - lastPosition).roundToInt()
                    else -> 0
                }
                actionCallback?.onScrollBy(delta)
            }
            actionCallback?.setEdgeState(false, false)
            if (view is TrimHandlesView) {
                view.setPointerActivated(false)
            }
            bringViewToFront(view)
        }
    }

    // A drop is allowed past the top or bottom edge, or where the view overlaps no other view on its track.
    private fun checkDropPosition(view: View, rawY: Float): Boolean {
        val withinEdge = actionCallback?.isEditable == true &&
                (isDraggedPastTop(rawY) || isDraggedPastBottom(rawY))
        // Two views on a track overlap unless one ends at or before the other's start; touching
        // edges are allowed, so a view at 200 fits next to one spanning 100..200.
        val hasOverlap = children.asSequence()
            .filter { it !== view }
            .filter { it.y == view.y }
            .any { other ->
                val leftOverlap = other.x + other.unwrapView().width <= view.x
                val rightOverlap = view.x + view.unwrapView().width <= other.x
                !(leftOverlap || rightOverlap)
            }
        return withinEdge || !hasOverlap
    }

    /**
     * The owner supplies the geometry and receives drag, scroll and selection events; when no
     * callback is set, the geometry values default to 0 or false.
     */
    interface ActionCallback {
        val currentPosition: Int
        val totalWidth: Int
        val startOffset: Int
        val isEditable: Boolean
        val durationMs: Long
        val hasPointers: Boolean
        fun onInteractionEnd()
        fun onScrollBy(delta: Int)
        fun updateScrollState(top: Boolean, bottom: Boolean)
        fun setEdgeState(top: Boolean, bottom: Boolean)
        fun setTopEdgeActive(active: Boolean)
        fun shouldUpdateEffect(effect: TimelineItem): Boolean
        fun prepareEffectUpdate(effect: TimelineItem): TimelineItem?
        fun onEffectChanged(effect: TimelineItem)
        fun onEffectSelected(effect: TimelineItem?)
    }
}
