/*
 * Shows effect objects (interaction bitmaps, stickers and rendered text) as ImageViews over a
 * video content area, and lets the user drag, scale, rotate, tap and delete them. setEffects
 * matches the child views to a set of ObjectEffect values, with each view tagged with its effect,
 * and setPosition then shows only the views whose time range covers the playback position.
 * Positions and sizes are converted both ways between video pixels and view pixels using the
 * callback's contentRect and contentSize, so the callback must be set before effects are added. A
 * GestureListener on each view drives the background and delete-button animations and reports drag
 * start, taps, drops, transforms and removals through BoardCallback.
 */
package com.fenriro.sdk.veui.ui.widget

import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.view.ViewCompat
import androidx.core.view.children

import com.fenriro.sdk.core.gl.GlViewport

import kotlin.math.roundToInt

import unnamed.AnimatorFactory
import unnamed.R.dimen as DimenRes
import unnamed.GlideImageLoader
import unnamed.R.id as IdRes
import unnamed.IntDefaultRes
import unnamed.LayoutRes
import unnamed.ObjectCoordinatesParams
import unnamed.ObjectEffect
import unnamed.StickerEffectComparator
import unnamed.R.styleable as StyleableRes
import unnamed.TouchGestureHandler
import unnamed.toInt

/**
 * View for effect objects arrangement
 */
internal class BoardView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, attr, defStyle) {

    /**
     * Receives board events and also supplies contentRect (where the video is drawn, in board
     * pixels) and contentSize (the video's own pixel size), which every coordinate conversion here
     * divides by.
     */
    interface BoardCallback {
        fun onEffectDragStart(effect: ObjectEffect)
        fun onEffectTransformed(effect: ObjectEffect, params: ObjectCoordinatesParams)
        fun onEffectClick(effect: ObjectEffect)
        fun onEffectRemoved(effect: ObjectEffect)
        /**
         * A dragged object is let go; the object editor's board does nothing then.
         */
        fun onObjectDropped(effect: ObjectEffect) {}
        val contentRect: GlViewport
        val contentSize: Size
    }

    private companion object {
        /**
         * Shared duration for the background colour fade and the delete button alpha fade.
         */
        const val ANIMATION_DURATION_MS = 250L

        val NoOpBooleanConsumer: () -> Unit = {}

        /**
         * Runs when the delete-button fade starts and makes the button visible before it fades in;
         * for a fade-out it does nothing, so the button stays shown while it fades.
         */
        private class ShowDeleteButtonAction(private val visible: Boolean,
                                             private val board: BoardView) : (() -> Unit) {
            override fun invoke() {
                if (visible) {
                    board.findViewById<View>(IdRes.editorBoardDeleteImage).visibility = View.VISIBLE
                }
            }
        }

        /**
         * Runs when the fade ends and marks the button INVISIBLE only after a fade-out has
         * finished; a finished fade-in leaves it unchanged.
         */
        private class HideDeleteButtonAction(private val visible: Boolean,
                                             private val board: BoardView) : (() -> Unit) {
            override fun invoke() {
                if (!visible) {
                    board.findViewById<View>(IdRes.editorBoardDeleteImage).visibility = View.INVISIBLE
                }
            }
        }

        /**
         * Computes the on-screen area of the delete button, extended by a padding
         */
        private class DeleteButtonRectProvider(
            private val context: Context,
            private val board: BoardView
        ) : () -> Rect {
            override fun invoke(): Rect {
                val deleteButtonLocation = IntArray(2)
                // The padding enlarges the hit zone on every side, so a drag counts as over the
                // button slightly before it reaches the icon.
                val padding = context.resources.getDimensionPixelSize(DimenRes.deleteAreaPadding)
                // Screen coordinates are used because onRotate tests the gesture contact point
                // against this rect without converting it.
                board.findViewById<View>(IdRes.editorBoardDeleteImage)
                    .getLocationOnScreen(deleteButtonLocation)
                return Rect(
                    deleteButtonLocation[0] - padding,
                    deleteButtonLocation[1] - padding,
                    deleteButtonLocation[0] + board.findViewById<View>(IdRes.editorBoardDeleteImage)!!.width + padding,
                    deleteButtonLocation[1] + board.findViewById<View>(IdRes.editorBoardDeleteImage)!!.height + padding
                )
            }
        }
    }

    /**
     * Created on first use, after init has filled backgroundColors; on each animation frame it
     * paints the board background with the interpolated ARGB colour.
     */
    private val backgroundColorAnimatorHolder =
        lazy(mode = LazyThreadSafetyMode.NONE) {
            ValueAnimator().apply {
                setIntValues(backgroundColors[0], backgroundColors[1])
                setEvaluator(ArgbEvaluator())
                duration = ANIMATION_DURATION_MS
                addUpdateListener { valueAnimator ->
                    setBackgroundColor(valueAnimator.animatedValue as Int)
                }
            }
        }

    private val backgroundColorAnimator
        get() = backgroundColorAnimatorHolder.value

    /**
     * Lazy, so the delete button's screen rect is measured once, on first access during a drag,
     * and then reused for the lifetime of the board.
     */
    private val deleteButtonRectHolder =
        lazy(mode = LazyThreadSafetyMode.NONE, DeleteButtonRectProvider(context, this))

    private val deleteBtnRect
        get() = deleteButtonRectHolder.value

    /**
     * Read once from the BoardView_deleteEnabled attribute, which defaults to true; when it is
     * false the delete button never animates and no drop ever counts as a deletion.
     */
    private val deleteEnabled: Boolean
    /**
     * Two entries: index 0 is the idle background colour and index 1 the colour while an object is
     * being dragged.
     */
    private var backgroundColors: IntArray = intArrayOf()
    /**
     * Colour filter for the delete icon: index 0 is the normal colour and index 1 the colour while
     * the dragged object is over the delete zone.
     */
    private var deleteFilterColors: IntArray = intArrayOf()
    /**
     * Kept so that a new fade can cancel the one still running.
     */
    private var deleteButtonAnimator: AnimatorSet? = null
    private var gesturesEnabled: Boolean = true
    private var actionCallback: BoardCallback? = null
    /**
     * While this is set, only that view receives touches; it is set when a gesture starts and
     * cleared when it ends.
     */
    private var draggedView: View? = null
    private var imageLoader: GlideImageLoader? = null

    /**
     * One instance per object view, holding that view's gesture state; TouchGestureHandler calls
     * these methods as touches arrive.
     */
    private inner class GestureListener(private val view: View) : TouchGestureHandler.Callback {

        /**
         * The scale to restore when the object leaves the delete zone, because being over the zone
         * shrinks the view to 0.5.
         */
        private var baseScale: Float = view.scaleX
        /**
         * Set between onScaleStart and onScaleFinish.
         */
        private var touchDown = false
        /**
         * Set between onPanStart and onPanEnd.
         */
        private var gestureActive = false
        private var overDeleteZone = false

        /**
         * Starts the drag: switches the background to the active colour, claims touch exclusivity
         * through draggedView and notifies the callback before any movement.
         */
        override fun onStart() {
            animateBackgroundColor(true)
            draggedView = view
            findEffect(view)?.let { actionCallback?.onEffectDragStart(it) }
            animateDeleteButton(isDragAllowed)
            overDeleteZone = false
            // keep the dragged view and the delete button above other views
            view.bringToFront()
            findViewById<View>(IdRes.editorBoardDeleteImage).bringToFront()
        }

        /**
         * True only while neither flag is set; this controls both whether the delete button is
         * shown and whether a drop can delete.
         */
        private val isDragAllowed: Boolean
            get() = !touchDown && !gestureActive

        override fun onPanStart() {
            gestureActive = true
            animateDeleteButton(isDragAllowed)
        }

        override fun onScaleStart() {
            touchDown = true
            animateDeleteButton(isDragAllowed)
        }

        override fun onRotate(
            focusX: Float,
            focusY: Float,
            contactCenterX: Float,
            contactCenterY: Float
        ) {
            // mapVectors applies the view's scale and rotation but not its translation, so the
            // focus offset becomes a delta in the parent's space, which is added to the position.
            val movePoint = FloatArray(2)
            movePoint[0] = focusX
            movePoint[1] = focusY
            view.matrix.mapVectors(movePoint)
            view.x = view.x + movePoint[0]
            view.y = view.y + movePoint[1]
            // The result is true only when deletion is enabled, the contact centre lies inside the
            // padded delete rect and isDragAllowed holds; in every other case it is false.
            overDeleteZone =
                if (deleteEnabled && deleteBtnRect.contains(contactCenterX.roundToInt(), contactCenterY.roundToInt())
                    && isDragAllowed) {
                    true
                } else {
                    null
                } != null
            // Example: with baseScale 1.4 the view shrinks to 0.5 over the zone and returns to 1.4
            // when dragged back out.
            view.scaleY =
                if (overDeleteZone) {
                    0.5f
                } else {
                    baseScale
                }
            view.scaleX = view.scaleY
            // Tints the delete icon with the normal or the active colour from deleteFilterColors,
            // chosen by overDeleteZone.
            findViewById<ImageView>(IdRes.editorBoardDeleteImage).setColorFilter(deleteFilterColors[overDeleteZone.toInt()],
                PorterDuff.Mode.MULTIPLY)
        }

        override fun onPanProgress(dY: Float) {
            // dY is added straight to rotation, which View measures in degrees.
            view.rotation = view.rotation + dY
        }

        override fun onScaleProgress(scale: Float) {
            // Clamps the combined scale to the range 0.2 to 10; for example, scaleX 4 with a
            // factor of 3 gives 12, which is stored as 10. baseScale follows, so leaving the
            // delete zone restores this value.
            view.scaleX = maxOf(0.2f, minOf(view.scaleX * scale, 10f))
            view.scaleY = view.scaleX
            baseScale = view.scaleY
        }

        override fun onPanEnd() {
            gestureActive = false
            animateDeleteButton(isDragAllowed)
        }

        override fun onTapEnd() {
            // Reports a tap only; the view is not moved.
            findEffect(view)?.let { actionCallback?.onEffectClick(it) }
        }

        /**
         * Ends the drag: frees touch for other views, fades the delete button out, reports the drop,
         * and then either deletes the object or reports its new placement in video pixels.
         */
        override fun onScaleEnd() {
            animateBackgroundColor(false)
            draggedView = null
            animateDeleteButton(false)
            // The object is dropped first; then it is deleted or its placement is reported.
            findEffect(view)?.let { actionCallback?.onObjectDropped(it) }
            if (overDeleteZone) {
                removeEffect(view)
            } else {
                // requireActionCallback throws if no callback is set.
                val contentRect = requireActionCallback.contentRect
                val videoSize = requireActionCallback.contentSize
                // The inverse of placeView. Example: video width 1080, contentRect width 540 and
                // board width 600 give videoDrawWidth = 1080 − 1200 = −120, so view.x 100 maps to
                // −60 + 100·2 = 140 video pixels.
                val videoDrawWidth = videoSize.width - videoSize.width * width.toFloat() / contentRect.width
                val videoDrawHeight = videoSize.height - videoSize.height * height.toFloat() / contentRect.height
                // Width and height are the unscaled view size in video pixels; scale and rotation
                // are passed separately.
                val params = ObjectCoordinatesParams(
                    videoDrawWidth / 2 + view.x * videoSize.width / contentRect.width,
                    videoDrawHeight / 2 + view.y * videoSize.height / contentRect.height,
                    view.width.toFloat() * videoSize.width / contentRect.width,
                    view.height.toFloat() * videoSize.height / contentRect.height,
                    view.scaleX,
                    view.rotation
                )
                findEffect(view)?.let { actionCallback?.onEffectTransformed(it, params) }
            }
        }

        /**
         * Clears touchDown and re-evaluates the delete button, which reappears only if no pan is
         * still active.
         */
        override fun onScaleFinish() {
            touchDown = false
            animateDeleteButton(isDragAllowed)
        }
    }

    init {
        // Inflated first, because the delete image looked up below comes from this layout.
        inflate(context, LayoutRes.boardView, this)
        context.obtainStyledAttributes(attr, StyleableRes.BoardView).apply {
            // Every colour attribute defaults to 0 when it is not set.
            val backgroundDefaultColor =
                getColor(StyleableRes.BoardView_activeBackgroundColor, 0)
            backgroundColors = intArrayOf(getColor(
                StyleableRes.BoardView_backgroundColor, 0),
                backgroundDefaultColor)

            val deleteIconColor =
                getColor(StyleableRes.BoardView_activeDeleteColor, 0)
            deleteFilterColors = intArrayOf(getColor(
                StyleableRes.BoardView_deleteColor, 0),
                deleteIconColor)

            val deleteDrawableRes =
                getResourceId(StyleableRes.BoardView_deleteIcon, IntDefaultRes.defaultDeleteIcon)
            (findViewById<View>(IdRes.editorBoardDeleteImage) as ImageView)
                .setImageResource(deleteDrawableRes)

            // deleteEnabled is a val and must be assigned here, before any gesture can read it.
            deleteEnabled =
                getBoolean(StyleableRes.BoardView_deleteEnabled, true)
            // Releases the TypedArray; no attributes can be read from it after this.
            recycle()
        }
    }

    /**
     * Must be set before setEffects adds views, because creating views reads contentRect and
     * contentSize from it.
     */
    var onActionCallback: BoardCallback?
        get() = actionCallback
        set(value) {
            actionCallback = value
        }

    private val requireActionCallback
        get() = actionCallback ?: error("Callback must not be null")

    /**
     * After each layout, clips drawing to the callback's content rect so that object views outside
     * the video area are not drawn; this is skipped while no callback is set.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        actionCallback?.let {
            val contentRect = it.contentRect
            clipRect.set(contentRect.left, contentRect.top, contentRect.left + contentRect.width,
                contentRect.top + contentRect.height)
            clipBounds = clipRect
        }
    }

    /**
     * Matches the child views to objectEffects: first it removes views whose tagged effect is not
     * in the set (the delete image is always kept), then it creates, updates or removes a view for
     * each effect. Effects are matched to views by equality with the tag.
     */
    fun setEffects(objectEffects: Set<ObjectEffect>) {
        // Placing views uses the board's width and height, so before the first layout, or while a
        // layout is pending, the work waits for the next layout change.
        if (!ViewCompat.isLaidOut(this) || isLayoutRequested) {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int,
                    oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    // One-shot: the listener removes itself so that later layouts do not run this
                    // matching again.
                    view.removeOnLayoutChangeListener(this)

                    // Iterates over a copy because removeView changes children during the loop.
                    children.toList().forEach { childView ->
                        val effect = findEffect(childView)
                        if (childView.id != findViewById<View>(IdRes.editorBoardDeleteImage).id && effect?.let {
                                objectEffects.contains(
                                    effect)
                            } != true) {
                            removeView(childView)
                        }
                    }
                    objectEffects.forEach { nextEffect ->
                        when (nextEffect) {
                            is ObjectEffect.InteractionEffect ->

                                if (children.firstOrNull { findEffect(it) == nextEffect } as? ImageView == null) {
                                    // New views start GONE because moveToPosition is false, and
                                    // stay hidden until setPosition shows them.
                                    addView(createBitmapView(nextEffect, false))
                                }

                            is ObjectEffect.StickerEffect -> {
                                var stickerViewInfo = children.firstOrNull { findEffect(it) == nextEffect }
                                    as? ImageView
                                if (stickerViewInfo == null) {
                                    stickerViewInfo = createStickerView(nextEffect, false)
                                    addView(stickerViewInfo)
                                } else {
                                    // The image is reloaded only when the comparator says the old
                                    // and new sticker differ; the view is retagged either way, so
                                    // it carries the latest effect.
                                    if (!StickerEffectComparator.areEquivalent(findEffect(
                                            stickerViewInfo) as ObjectEffect.StickerEffect, nextEffect)) {
                                        imageLoader?.loadWithSize(stickerViewInfo,
                                            nextEffect.uri,
                                            nextEffect.isHiRes, nextEffect.coordinatesParams.width.roundToInt(),
                                            nextEffect.coordinatesParams.height.roundToInt())
                                    }
                                    tagView(stickerViewInfo, nextEffect)
                                }

                            }
                            is ObjectEffect.TextEffect -> {
                                val textObjectView = children.firstOrNull { findEffect(it) == nextEffect }
                                    as? ImageView
                                // For empty text the view is removed through removeEffect, which
                                // also fires onEffectRemoved.
                                if (nextEffect.appearanceParams.edittext.length == 0) {
                                    // If text is empty, effect view with bitmap can be safely removed
                                    textObjectView?.let {
                                        removeEffect(textObjectView)
                                    }
                                } else if (textObjectView == null) {
                                    addView(createTextView(nextEffect, false))
                                } else {
                                    // For an existing text view the bitmap is replaced and the
                                    // view is not moved.
                                    textObjectView.setImageBitmap(nextEffect.bitmap)
                                    tagView(textObjectView, nextEffect)
                                }
                                return@forEach
                            }
                        }
                    }
                }
            })
        } else {
            // The same matching as the deferred branch, run at once because the board is already
            // laid out.
            children.toList().forEach { childView ->
                val effect = findEffect(childView)
                if (childView.id != findViewById<View>(IdRes.editorBoardDeleteImage).id && effect?.let {
                        objectEffects.contains(
                            effect) } != true) {
                    removeView(childView)
                }
            }
            objectEffects.forEach { nextEffect ->
                when (nextEffect) {
                    is ObjectEffect.InteractionEffect -> {
                        val bitmapObjectInfo = children.firstOrNull { findEffect(it) == nextEffect }
                            as? ImageView
                        if (bitmapObjectInfo == null) {
                            addView(createBitmapView(nextEffect, false))
                        }
                    }

                    is ObjectEffect.StickerEffect -> {
                        var stickerViewInfo = children.firstOrNull { findEffect(it) == nextEffect }
                            as? ImageView
                        if (stickerViewInfo == null) {
                            stickerViewInfo = createStickerView(nextEffect, false)
                            addView(stickerViewInfo)
                        } else {
                            if (!StickerEffectComparator.areEquivalent(
                                    findEffect(stickerViewInfo) as ObjectEffect.StickerEffect,
                                    nextEffect)) {
                                imageLoader?.loadWithSize(stickerViewInfo,
                                    nextEffect.uri,
                                    nextEffect.isHiRes,
                                    nextEffect.coordinatesParams.width.roundToInt(),
                                    nextEffect.coordinatesParams.height.roundToInt())
                            }
                            tagView(stickerViewInfo, nextEffect)
                        }
                        return@forEach
                    }
                    is ObjectEffect.TextEffect -> {
                        var textObjectView = children.firstOrNull { findEffect(it) == nextEffect }
                            as? ImageView
                        if (nextEffect.appearanceParams.edittext.length == 0) {
                            // If text is empty, effect view with bitmap can be safely removed
                            textObjectView?.let {
                                removeEffect(textObjectView)
                            }
                        } else if (textObjectView == null) {
                            addView(createTextView(nextEffect, false))
                        } else {
                            textObjectView.setImageBitmap(nextEffect.bitmap)
                            tagView(textObjectView, nextEffect)
                        }
                        return@forEach
                    }
                }
            }
        }
    }

    var isGesturesEnabled: Boolean
        get() = gesturesEnabled
        set(value) {
            gesturesEnabled = value
        }

    fun setImageLoader(imageLoader: GlideImageLoader) {
        this.imageLoader = imageLoader
    }

    /**
     * Shows each tagged child only while positionMs lies in [startTime, startTime + duration],
     * both ends included; for example, start 1000 ms and duration 500 ms is visible from 1000 to
     * 1500 and GONE otherwise. The delete image is skipped.
     */
    fun setPosition(positionMs: Long) {
        children.filter { view ->
            view.id != findViewById<View>(IdRes.editorBoardDeleteImage).id
        }.mapNotNull { view ->
            findEffect(view)?.let { view to it }
        }
            .forEach { (view, effect) ->
                val effectRange = LongRange(effect.startOnTimelineMs,
                    effect.startOnTimelineMs + effect.effectDurationMs)

                view.visibility = if (positionMs in effectRange) View.VISIBLE else View.GONE
            }
    }

    /**
     * Builds a view for a bitmap effect that is tagged, sized, placed and wired for gestures; the
     * tag is set first so that findEffect can find the effect later.
     */
    private fun createBitmapView(effect: ObjectEffect.InteractionEffect, moveToPosition: Boolean): ImageView {
        val imageView = ImageView(context).apply {
            id = View.generateViewId()
            tagView(this, effect)
            layoutParams = createLayoutParams(effect)
            setImageBitmap(effect.bitmap)
            placeView(this, effect.coordinatesParams)
        }
        attachGestureListener(imageView)
        // moveToPosition is false at every call here, so new views stay GONE until setPosition.
        imageView.visibility = if (moveToPosition) View.VISIBLE else View.GONE
        return imageView
    }

    private fun createStickerView(effect: ObjectEffect.StickerEffect, moveToPosition: Boolean): ImageView {
        val imageView = ImageView(context).apply {
            id = View.generateViewId()
            tagView(this, effect)
            layoutParams = createLayoutParams(effect)
            // If no image loader has been set yet, the view is created without an image.
            imageLoader?.loadWithSize(
                view = this,
                uri = effect.uri,
                crossFade = effect.isHiRes,
                width = effect.coordinatesParams.width.roundToInt(),
                height = effect.coordinatesParams.height.roundToInt()
            )
            placeView(this, effect.coordinatesParams)
        }
        attachGestureListener(imageView)
        imageView.visibility = if (moveToPosition) View.VISIBLE else View.GONE
        return imageView
    }

    private fun createTextView(effect: ObjectEffect.TextEffect, moveToPosition: Boolean): ImageView {
        val imageView = ImageView(context).apply {
            id = View.generateViewId()
            tagView(this, effect)
            layoutParams = createLayoutParams(effect)
            setImageBitmap(effect.bitmap)
            placeView(this, effect.coordinatesParams)
        }
        attachGestureListener(imageView)
        imageView.visibility = if (moveToPosition) View.VISIBLE else View.GONE
        return imageView
    }

    /**
     * Converts the effect size from video pixels to view pixels; for example, width 540 in a
     * 1080-wide video shown 540 wide gives 270.
     */
    private fun createLayoutParams(effect: ObjectEffect): ViewGroup.LayoutParams {
        val contentRect = requireActionCallback.contentRect
        val videoSize = requireActionCallback.contentSize
        return LayoutParams(
            (effect.coordinatesParams.width / videoSize.width * contentRect.width).roundToInt(),
            (effect.coordinatesParams.height / videoSize.height * contentRect.height).roundToInt()
        )
    }

    /**
     * Maps video-pixel coordinates to a view position. The board may be wider or taller than the
     * content rect; videoDrawWidth is that difference in video pixels, negative when the board is
     * larger, and half of it shifts the origin. Continuing the example above, x 140 gives (140 +
     * 60)/1080·540 = 100.
     */
    private fun placeView(view: View, coordinatesParams: ObjectCoordinatesParams) {
        val contentRect = requireActionCallback.contentRect
        val videoSize = requireActionCallback.contentSize
        val videoDrawWidth = videoSize.width - videoSize.width * width.toFloat() / contentRect.width
        val videoDrawHeight = videoSize.height - videoSize.height * height.toFloat() / contentRect.height

        view.x = (coordinatesParams.x - videoDrawWidth / 2) / videoSize.width * contentRect.width
        view.y = (coordinatesParams.y - videoDrawHeight / 2) / videoSize.height * contentRect.height
        view.scaleX = coordinatesParams.scale
        view.scaleY = coordinatesParams.scale
        view.rotation = coordinatesParams.rotation
    }

    /**
     * The effect stored under this key is the only link from a view back to its effect.
     */
    private fun tagView(view: View, effect: ObjectEffect) {
        view.setTag(IdRes.objectEffectTag, effect)
    }

    /**
     * The tag stays on the view after removal, so the effect can still be read; views without a
     * tag are removed without a callback.
     */
    private fun removeEffect(view: View) {
        removeView(view)
        actionCallback?.onEffectRemoved(findEffect(view) ?: return)
    }

    private fun findEffect(view: View): ObjectEffect? = view.getTag(IdRes.objectEffectTag) as? ObjectEffect

    /**
     * Starts from the animator's current colour, so an interrupted fade carries on from where it
     * was instead of jumping.
     */
    private fun animateBackgroundColor(active: Boolean) {
        val startColor = backgroundColorAnimator.animatedValue as Int
        val endColor = backgroundColors[active.toInt()]

        backgroundColorAnimator.apply {
            cancel()
            setIntValues(startColor, endColor)
            start()
        }
    }

    /**
     * Fades the delete button towards alpha 1 or 0 and cancels any fade in progress; the start and
     * end actions switch its visibility.
     */
    private fun animateDeleteButton(visible: Boolean) {
        if (!deleteEnabled) {
            return
        }
        deleteButtonAnimator?.cancel()
        val alpha = if (visible) 1.0f else 0.0f
        val view = findViewById<View>(IdRes.editorBoardDeleteImage)
        val animationBtn = AnimatorFactory.createAlphaAnimator(view, alpha)

        deleteButtonAnimator = AnimatorFactory.playTogether(arrayOf(animationBtn),
            duration = ANIMATION_DURATION_MS,
            onStart = ShowDeleteButtonAction(visible, this),
            onEnd = HideDeleteButtonAction(visible, this),
            onCancel = NoOpBooleanConsumer)
    }

    /**
     * Lets only one object take touches at a time: while gestures are enabled, a touch goes to
     * this view's handler only if no view is being dragged or this view is the one being dragged;
     * otherwise returning false leaves the event unconsumed.
     */
    private fun attachGestureListener(view: View) {
        val gestureHandler = TouchGestureHandler(GestureListener(view))
        view
            .setOnTouchListener { _, event ->
                if (!isGesturesEnabled) {
                    false
                } else {
                    if (draggedView == null || draggedView == view) {
                        gestureHandler.onTouchEvent(event)
                        true
                    } else {
                        false
                    }
                }
            }
    }

    /**
     * Reused by onLayout for clipBounds, so that no new Rect is allocated on every layout.
     */
    private val clipRect = Rect()
}
