/*
 * Hosts a horizontally scrolled video timeline and keeps one pixel scroll offset, currentPosition,
 * within 0 to the video view's image width. Drags, flings and scroll requests from the track
 * container move that offset. Each frame, dispatchDraw steps the Scroller, clamps the result,
 * converts it to time through the thumbs meta duration and reports it to ActionCallback.
 * setPlayerPosition moves the offset the other way whenever the user is not scrolling. The child
 * video, track and single views read the offset and the half-width start offset back through the
 * callbacks set in init, and setThumbsMeta must come before any position can be reported.
 */
package com.fenriro.android.sdk.ve.timeline.widget.timeline

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.fenriro.sdk.ve.player.Thumbnails
import com.google.android.material.textview.MaterialTextView
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import unnamed.R
import unnamed.ThumbRequest
import unnamed.TimeUtil
import unnamed.TimelineItem
import unnamed.TimelineViewProvider

class TimelineContainerView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    private val scroller = Scroller(context, DecelerateInterpolator())
    private var thumbsMeta: Thumbnails.Meta? = null
    /**
     * True from the first move past the slop until the finger lifts; while it is set,
     * setPlayerPosition is ignored.
     */
    private var isDragging = false
    private var lastX = 0f
    private var downX = 0f
    /**
     * Cleared by flings and track-container scrolls so player updates cannot override the
     * animation; dispatchDraw sets it again once the Scroller stops.
     */
    private var followPlayer = true
    private var touchEnabled = true
    /**
     * Half this view's width, so that offset 0 puts the content start at the horizontal centre.
     */
    private var halfWidth = 0
    /**
     * Time shown in the current-time label; only setPlayerPosition changes it, or a report that
     * differs from it by more than 100.
     */
    private var currentPositionMs = 0L
    private lateinit var detector: GestureDetector

    /**
     * Extra x shift for the volume view, added on top of halfWidth.
     */
    private val startOffset = context.resources.getDimensionPixelSize(R.dimen.ve_grid_3)

    // get scroller pos
    private var currentPosition = 0

    var actionCallback: ActionCallback? = null

    /**
     * SINGLE shows the single view and hides the track container; any other value does the
     * reverse.
     */
    var mode = TimelineMode.MULTI
        set(value) {
            field = value
            val isSingleVisible = value == TimelineMode.SINGLE
            findViewById<TimelineSingleView>(R.id.timelineSingleTimelineView).isVisible =
                isSingleVisible
            findViewById<TimelineTrackContainerView>(R.id.timelineEffectContainerView).isVisible =
                !isSingleVisible
            requestLayout()
        }

    private var flingScale = 1f

    init {
        inflate(context, R.layout.view_timeline_container, this)
        with(context.obtainStyledAttributes(attr, R.styleable.TimelineEffectEditorView)) {
            // Fling velocity multiplier, 1.3 when the attribute is absent.
            flingScale = getFloat(R.styleable.TimelineEffectEditorView_veui_flingSpeedCoeff, 1.3f)
            recycle()
        }
        setupCallbacks()
        setupGestures()
    }

    private fun getMaxPosition() = findViewById<TimelineVideoView>(R.id.timelineVideoView)
        .imageAreaRange

    private fun formatTime(time: Long) = actionCallback?.formatTime(time).orEmpty()

    /**
     * Maps the receiver to a pixel offset: TimeUtil.intSecondsToMillis of it, divided by the meta
     * duration, times the max position. A converted value of 5000 with duration 10000 and max 800
     * gives 400. Returns 0 until thumbsMeta is set.
     */
    private fun Int.toPixelPosition(): Int {
        val duration = thumbsMeta?.duration ?: return 0
        val maxPosition = getMaxPosition()
        return (TimeUtil.intSecondsToMillis(this) / duration.toDouble() * maxPosition).roundToInt()
    }

    private fun setupGestures() {
        detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // The velocity is negated so a leftward swipe moves forward in time, and it is
                // scaled by flingScale: a velocityX of -1000 with 1.3 starts a fling of +1300. X
                // is bounded to 0..max position.
                scroller.fling(
                    currentPosition,
                    0,
                    -(velocityX * flingScale).roundToInt(),
                    0,
                    0,
                    getMaxPosition(),
                    0,
                    10
                )
                // Stops setPlayerPosition from overriding the fling; the invalidate starts the
                // dispatchDraw loop that steps the Scroller.
                followPlayer = false
                redraw()
                return true
            }
        })
    }

    private fun setupCallbacks() {
        findViewById<TimelineVideoView>(R.id.timelineVideoView).actionCallback =
            object : TimelineVideoView.VideoViewCallback {
                override val currentPosition get() = this@TimelineContainerView.currentPosition
                // Hands the track container the max position divided by the duration in
                // milliseconds, which millisToWholeSeconds makes of the meta's microseconds; for
                // example, 800 pixels over 20000 gives 0.04.
                override fun onThumbsUpdated() {
                    val meta = thumbsMeta ?: return
                    val totalDuration = TimeUtil.millisToWholeSeconds(meta.duration)
                    findViewById<TimelineTrackContainerView>(R.id.timelineEffectContainerView).setPixelsPerMs(
                        getMaxPosition().toDouble() / totalDuration
                    )
                }

                override fun onThumbParamsChanged(thumbParams: TimelineVideoView.ThumbParams) {
                    actionCallback?.onThumbParamsChanged(thumbParams)
                }

                override fun onClick() {
                    actionCallback?.onPlaybackRequested()
                }

                // The video view receives halfWidth here, while the track and single views get the
                // max position as their length.
                override fun getStartPosition() = halfWidth
            }
        // Several calls pass through under other names: onEffectSelected reaches onEffectRemoved,
        // onInteractionEnd reaches onScrollStarted and setTopEdgeActive reaches setTrackDragging.
        // When actionCallback is null, the answers fall back to 0 or false.
        findViewById<TimelineTrackContainerView>(R.id.timelineEffectContainerView).actionCallback = object :
            TimelineTrackContainerView.ActionCallback {
            override val startOffset get() = halfWidth

            override val currentPosition get() = this@TimelineContainerView.currentPosition
            override val durationMs: Long get() = actionCallback?.getTimelineDuration() ?: 0L
            override fun prepareEffectUpdate(effect: TimelineItem): TimelineItem? = actionCallback?.duplicateEffect(effect)
            override val totalWidth get() = getMaxPosition()
            override val isEditable get() = actionCallback?.isScrollable() ?: false
            override val hasPointers get() = actionCallback?.isEffectMovable() ?: false
            override fun onScrollBy(distance: Int) {
                // Any running fling is dropped so the new scroll starts from the current offset;
                // dispatchDraw then advances it frame by frame.
                scroller.forceFinished(true)
                scroller.startScroll(currentPosition, 0, distance, 0)
                followPlayer = false
                invalidate()
            }

            override fun updateScrollState(isTopVisible: Boolean, isBottomVisible: Boolean) {
                findViewById<View>(R.id.timelineEffectContainerTopShadowView).isInvisible = !isTopVisible
                findViewById<View>(R.id.timelineEffectContainerBottomShadowView).isInvisible = !isBottomVisible
            }

            override fun setEdgeState(isTopVisible: Boolean, isBottomVisible: Boolean) {
                findViewById<View>(R.id.timelineEffectContainerTopIncrementIndicatorView).isInvisible = !isTopVisible
                findViewById<View>(R.id.timelineEffectContainerBottomIncrementIndicatorView).isInvisible = !isBottomVisible
            }

            override fun onEffectChanged(effect: TimelineItem) {
                actionCallback?.onEffectSelected(effect)
            }

            override fun shouldUpdateEffect(effect: TimelineItem) = actionCallback?.canSelectEffect(effect) ?: false
            override fun onEffectSelected(effect: TimelineItem?) {
                actionCallback?.onEffectRemoved(effect)
            }

            override fun setTopEdgeActive(isScrollActive: Boolean) {
                actionCallback?.setTrackDragging(isScrollActive)
            }

            override fun onInteractionEnd() {
                actionCallback?.onScrollStarted()
            }
        }
        findViewById<TimelineSingleView>(R.id.timelineSingleTimelineView).actionCallback =
            object : TimelineSingleView.SingleViewCallback {
                override fun getStartPosition() = halfWidth
                override val currentPosition get() = this@TimelineContainerView.currentPosition
                override fun getLength() = getMaxPosition()
            }
    }

    /**
     * Converts currentPosition to time as its fraction of the max position times the meta
     * duration, so 400 of 800 pixels with duration 10000 gives 5000, then passes the result
     * through TimeUtil.intMillisToSeconds. Nothing is reported while thumbsMeta is null.
     */
    private fun notifyPosition(isSeek: Boolean, fromUser: Boolean) {
        val meta = thumbsMeta ?: return
        val calculatedMicros = (currentPosition / getMaxPosition().toDouble() * meta.duration).roundToInt()
        val position = TimeUtil.intMillisToSeconds(calculatedMicros)
        val positionMs = position.toLong()
        // Changes of 100 or less leave the label value alone, so small scroll jitter does not
        // rewrite the displayed time.
        if (abs(positionMs - currentPositionMs) > 100) {
            currentPositionMs = positionMs
        }
        // Invalidating here keeps dispatchDraw running every frame for as long as the Scroller has
        // work.
        redraw()
        actionCallback?.onPositionChanged(
            position,
            isSeek,
            fromUser
        )
    }

    /**
     * Measures the label holding the time for currentPosition and gives it 1.5 times that width,
     * so 40 becomes 60, leaving spare room as the text changes.
     */
    private fun updateTimeLabelWidth() {
        val textView = findViewById<MaterialTextView>(R.id.timelineCurrentTimeTextView)
        textView.text = formatTime(currentPositionMs)
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val layoutParams = textView.layoutParams
        layoutParams.width = (textView.measuredWidth * 1.5f).roundToInt()
        textView.layoutParams = layoutParams
    }

    /**
     * Moves the volume view against the scroll: at offset 0 it sits at halfWidth plus startOffset,
     * and each pixel scrolled shifts it one pixel left.
     */
    private fun updateVolumeView() {
        findViewById<VideoVolumeView>(R.id.videoVolumeView).x =
            (halfWidth - currentPosition + startOffset).toFloat()
    }

    private fun redraw() {
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // While the Scroller runs, its x is clamped into range and reported as a user seek. On the
        // first frame after it stops with followPlayer cleared, followPlayer is restored and one
        // last report is sent with fromUser false.
        if (scroller.computeScrollOffset()) {
            currentPosition = min(max(scroller.currX, 0), getMaxPosition())
            notifyPosition(true, true)
        } else if (!followPlayer) {
            followPlayer = true
            notifyPosition(true, false)
        }
        // Children are invalidated every frame because they read currentPosition through their
        // callbacks.
        findViewById<TimelineVideoView>(R.id.timelineVideoView).invalidate()
        findViewById<MaterialTextView>(R.id.timelineCurrentTimeTextView).text = formatTime(currentPositionMs)
        when (mode) {
            TimelineMode.SINGLE -> findViewById<TimelineSingleView>(R.id.timelineSingleTimelineView).invalidate()
            TimelineMode.MULTI -> findViewById<TimelineTrackContainerView>(R.id.timelineEffectContainerView).invalidate()
            else -> {}
        }
        updateVolumeView()
        super.dispatchDraw(canvas)
    }

    /**
     * Because the event is always reported as handled, the parent keeps delivering the whole
     * gesture here, even when neither a child nor onTouchEvent claimed ACTION_DOWN.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        super.dispatchTouchEvent(ev)
        return true
    }

    /**
     * With touch disabled, every event is intercepted and onTouchEvent ignores it, so the children
     * receive nothing.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = if (touchEnabled) {
        findViewById<TimelineTrackContainerView>(R.id.timelineEffectContainerView).let {
            // The track container is fed each event directly first; if it takes the event, this
            // view does not intercept it.
            if (it.onInterceptTouchEvent(ev) || it.onTouchEvent(ev)) {
                false
            } else {
                lastX = ev.x
                when (ev.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        scroller.forceFinished(true)
                        isDragging = false
                        downX = ev.x
                        false
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // Horizontal travel of more than 10 pixels from the down point turns the
                        // gesture into a timeline drag and takes it away from the children.
                        if (abs(ev.x - downX) > 10f) {
                            isDragging = true
                            return true
                        }
                        false
                    }

                    MotionEvent.ACTION_UP -> {
                        // Intercepting the up that ends a drag sends the children a cancel instead
                        // of the up.
                        if (isDragging) {
                            isDragging = false
                            return true
                        }
                        false
                    }

                    else -> false
                }
            }
        }
    } else true

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        halfWidth = w / 2
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = if (touchEnabled) {
        // Every event goes to the fling detector first.
        detector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                notifyPosition(true, true)
            }

            MotionEvent.ACTION_MOVE -> {
                isDragging = true
                // Moving the finger right lowers the offset: with lastX 200, x 230 and position
                // 100, the result is 70, clamped to 0..max.
                currentPosition = min(max(currentPosition - (event.x - lastX).roundToInt(), 0), getMaxPosition())
                notifyPosition(true, true)
            }

            MotionEvent.ACTION_UP -> {
                isDragging = false
                notifyPosition(true, false)
            }
            else -> {}
        }
        lastX = event.x
        // Returns isDragging; dispatchTouchEvent keeps the stream coming even when this is false.
        isDragging
    } else true

    fun resetSingleTimeline() {
        findViewById<TimelineSingleView>(R.id.timelineSingleTimelineView).resetOffsets()
    }

    fun setEnabledTouch(enabled: Boolean) {
        touchEnabled = enabled
    }

    fun setIndexedThumbBitmap(indexedImage: ThumbRequest<Bitmap>) {
        findViewById<TimelineVideoView>(R.id.timelineVideoView).setIndexedThumbBitmap(indexedImage)
    }

    fun setMaxVisibleTimelineCount(count: Int) {
        findViewById<TimelineTrackContainerView>(R.id.timelineEffectContainerView).maxVisibleTimelineCount = count
    }

    fun setPlayerPosition(position: Long) {
        // Ignored during a drag or while a fling or track scroll is animating. The position goes
        // through toPixelPosition and is capped at the max, and the raw value becomes the label
        // time.
        if (!isDragging && followPlayer) {
            currentPosition = min(position.toInt().toPixelPosition(), getMaxPosition())
            currentPositionMs = position
            redraw()
        }
    }

    fun setSelectedEffect(effect: TimelineItem?) {
        findViewById<TimelineTrackContainerView>(R.id.timelineEffectContainerView).setSelectedEffect(effect)
    }

    fun setThumbsMeta(meta: Thumbnails.Meta) {
        // Stored first; toPixelPosition and notifyPosition produce nothing useful until it is set.
        thumbsMeta = meta
        val totalDuration = TimeUtil.millisToWholeSeconds(meta.duration)
        findViewById<MaterialTextView>(R.id.timelineDurationTextView).text = formatTime(totalDuration.toLong())
        findViewById<TimelineVideoView>(R.id.timelineVideoView).setThumbsMeta(meta)
        updateTimeLabelWidth()
    }

    fun setTimelineCount(timelineCount: Int) {
        findViewById<TimelineTrackContainerView>(R.id.timelineEffectContainerView).timelineCount = timelineCount
    }

    fun setTimelineViewProvider(timelineViewProvider: TimelineViewProvider) {
        findViewById<TimelineTrackContainerView>(R.id.timelineEffectContainerView).timelineViewProvider =
            timelineViewProvider
    }

    fun setVideoVolumeString(volume: String) {
        findViewById<VideoVolumeView>(R.id.videoVolumeView).setVolumeText(volume)
    }

    fun setVideoVolumeVisible(isVisible: Boolean) {
        findViewById<VideoVolumeView>(R.id.videoVolumeView).isVisible = isVisible
    }

    fun setSingleStartPosition(start: Int) {
        findViewById<TimelineSingleView>(R.id.timelineSingleTimelineView).setAbsoluteOffset(start.toPixelPosition())
    }

    fun setSingleEndPosition(end: Int) {
        // Unlike the start, the end goes through setRelativeOffset.
        findViewById<TimelineSingleView>(R.id.timelineSingleTimelineView).setRelativeOffset(end.toPixelPosition())
    }

    fun setTrackList(list: List<TimelineItem>) {
        Log.d("MusicTimeline", "trackList: $list")
        findViewById<TimelineTrackContainerView>(R.id.timelineEffectContainerView).setEffectsInfo(list)
    }

    /**
     * Implemented by the owner. formatTime feeds both labels, getTimelineDuration gives the track
     * container its length, and duplicateEffect supplies the copy that prepareEffectUpdate hands
     * back.
     */
    interface ActionCallback {
        fun onPositionChanged(currentPosition: Int, isSeek: Boolean, fromUser: Boolean)
        fun onThumbParamsChanged(thumbParams: TimelineVideoView.ThumbParams)
        fun onEffectSelected(effect: TimelineItem)
        fun onEffectRemoved(effect: TimelineItem?)
        fun duplicateEffect(item: TimelineItem): TimelineItem?
        fun isScrollable(): Boolean
        fun isEffectMovable(): Boolean
        fun canSelectEffect(item: TimelineItem): Boolean
        fun setTrackDragging(value: Boolean)
        fun onScrollStarted()
        fun getTimelineDuration(): Long
        fun formatTime(timeMs: Long): String
        fun onPlaybackRequested()
    }

    /**
     * Whether the timeline scrolls along with the player position; a drag turns it off until the
     * next frame.
     */
    fun setFollowPlayer(follow: Boolean) {
        followPlayer = follow
    }
}
