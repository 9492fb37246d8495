/*
 * Hosts the video editor overlay and moves it between integer view states: 100 is the default
 * screen, 101 the color effects panel, 102, 103 and 108 the timeline panel, 106 the board and 107
 * the config view. A call to setState first plays the exit animation for the old state, then
 * stores the new state and lets applyViewState play the entry animation. Button clicks and
 * intercepted touches share one throttle clock in lastClickTime, so rapid taps can't start
 * overlapping transitions. Events go out to the host through Callback, and most public setters
 * just forward to the child action, timeline, board or playback views.
 */
package com.fenriro.sdk.veui.ui.widget

import android.animation.AnimatorSet
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.widget.TitledImageView
import com.fenriro.sdk.ve.player.Thumbnails
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.EffectAdapter
import com.fenriro.sdk.veui.ui.PlaybackControllerView
import java.util.ArrayList
import java.util.Stack
import unnamed.AnimatorFactory
import unnamed.CheckableArEffect
import unnamed.Effect
import unnamed.EffectListAdapter
import unnamed.GlideImageLoader
import unnamed.ObjectEffect
import unnamed.ThrottleMode
import unnamed.ThumbRequest
import unnamed.TimeLineEntryPosition
import unnamed.bindClick
import unnamed.createScaleAnimator
import unnamed.getLayoutInflater

/**
 * JvmOverloads generates the (Context) and (Context, AttributeSet) constructors, so the view can
 * be inflated from XML.
 */
internal class EditorOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * The setOnClickListener override always installs one of these wrappers, so the view has a
     * non-null listener even when it is given null.
     */
    internal inner class ClickDelegate : View.OnClickListener {

        private var delegate: View.OnClickListener? = null

        fun setDelegate(delegate: View.OnClickListener?) {
            this.delegate = delegate
        }

        /**
         * With no delegate the click is consumed and nothing else happens.
         */
        override fun onClick(v: View?) {
            delegate?.onClick(v)
        }
    }

    /**
     * Receives user actions from the overlay; every method is called only through the nullable
     * callback property, so nothing is sent while it is unset.
     */
    internal interface Callback {
        // General
        fun onTextClicked()
        fun onStickersClicked()
        /**
         * Receives 2001, 1001, 2002 or 1000 from the effect buttons; each code matches what
         * resolveCallbackState returns for the state the same button enters.
         */
        fun onEffectCategorySelected(category: Int)

        // Color effects
        fun onColorEffectSelected(effect: CheckableArEffect)

        // Timeline
        fun onTimelineProgressChanged(progress: Int)
        fun onTimelineStopped()

        /**
         * The state argument is the code from resolveCallbackState, not the raw view state.
         */
        fun onDismissed(state: Int)

        fun onEditorClosed(state: Int)

        // Playback
        fun onPlaybackPlay()

        fun onAttachLinkClicked()

        fun onMusicClicked()

        fun onNextClicked()

        fun onInteractionsClicked()

        fun onCloseClicked()

        fun onBackClicked()

        fun onUndoClicked()
    }

    /**
     * Sets the minimum gap between accepted throttled clicks; it is read by both isClickAllowed
     * and onInterceptTouchEvent.
     */
    private var throttleMode: ThrottleMode = ThrottleMode.NORMAL
    /**
     * Backs the visual and time effects list; it is cleared each time the timeline panel starts
     * sliding in.
     */
    private val effectsAdapter = EffectAdapter()

    /**
     * Faded together by animateActionViews when a panel opens or closes.
     */
    private val actionViews by lazy(LazyThreadSafetyMode.NONE) {
        listOf<View>(
            findViewById<EditorActionsView>(R.id.editorActionsView),
            findViewById<AppCompatImageView>(R.id.editorBackView)
        )
    }
    /**
     * Holds the same two views as actionViews; animateEditorOptions and setEditorOptionsVisible
     * change their alpha and visibility separately from the panel fades.
     */
    private val optionViews by lazy(LazyThreadSafetyMode.NONE) {
        mutableListOf<View>(
            findViewById<AppCompatImageView>(R.id.editorBackView),
            findViewById<EditorActionsView>(R.id.editorActionsView)
        )
    }
    /**
     * While a panel animates, these views are made unclickable so a tap can't start a second
     * transition partway through.
     */
    private val navigationViews by lazy(LazyThreadSafetyMode.NONE) {
        listOf<View>(
            findViewById<TitledImageView>(R.id.editorVisualEffectsBtn),
            findViewById<TitledImageView>(R.id.editorMaskEffectsBtn),
            findViewById<TitledImageView>(R.id.editorTimeEffectsBtn),
            findViewById<TitledImageView>(R.id.editorLutsEffectsBtn),
            findViewById<TitledImageView>(R.id.editorMusicBtn),
            findViewById<TextView>(R.id.editorNextButton),
            findViewById<TitledImageView>(R.id.editorStickersBtn),
            findViewById<TitledImageView>(R.id.editorTextBtn),
            findViewById<AppCompatImageView>(R.id.editorBackView),
        )
    }

    private val colorEffectsAdapter = EffectListAdapter(R.layout.item_color_effect)
    /**
     * Kept so a new options fade can cancel the running one; otherwise an older hide could finish
     * its doOnEnd after a newer show and leave the options invisible.
     */
    private var optionsAnimator: AnimatorSet? = null

    /**
     * Written only through the default animationInProgressCallback and read by onTouchEvent, which
     * blocks outside-tap dismissal while a panel moves.
     */
    private var animating = false
    val isAnimating: Boolean
        get() = animating

    /**
     * Passed as doOnProgress to the panel animations; a replacement lambda must set animating
     * itself, or isAnimating stops changing.
     */
    var animationInProgressCallback: (Boolean) -> Unit = { animating = it }
    /**
     * While true, back and done actions are ignored and the effects list refuses horizontal
     * scrolling.
     */
    var effectApplying = false

    /**
     * Back button drawable resource from SDK attrs with respect to theme definition.
     */
    @DrawableRes
    private val backIconRes: Int

    var callback: Callback? = null

    /**
     * Starts at 100, so the applyViewState call in init shows the default state.
     */
    private var viewState: Int = 100
    /**
     * Holds the elapsedRealtime of the last accepted throttled click; it starts at 0, so the first
     * click always passes.
     */
    private var lastClickTime = 0L

    init {
        // The layout must be inflated before any of the findViewById calls below and before the
        // lazy view lists are first read.
        context.getLayoutInflater().inflate(R.layout.view_editor_overlay, this)
        val ta = context
            .obtainStyledAttributes(attrs, R.styleable.EditorOverlayView)
        // Falls back to ic_editor_back when the theme does not set editorBackIcon.
        backIconRes = ta
            .getResourceId(R.styleable.EditorOverlayView_editorBackIcon, R.drawable.ic_editor_back)

        // A resource id of 0 means the attribute is absent, and the image then keeps the
        // visibility given by the layout.
        ta.getResourceId(R.styleable.EditorOverlayView_editorTopImage, 0).let {
            if (it != 0) {
                findViewById<AppCompatImageView>(R.id.editorTopImageView).apply {
                    setImageResource(it)
                    visibility = View.VISIBLE
                }
            }
        }
        ta.getResourceId(R.styleable.EditorOverlayView_editorBottomImage, 0).let {
            if (it != 0) {
                findViewById<AppCompatImageView>(R.id.editorBottomImageView).apply {
                    setImageResource(it)
                    visibility = View.VISIBLE
                }
            }
        }
        // The single drawable from the attributes becomes the background of both effect panels.
        val confBackground = ta.getDrawable(R.styleable.EditorOverlayView_editorBackground)
        findViewById<ConstraintLayout>(R.id.editorVisualAndTimeEffectsParentView)
            .background = confBackground
        findViewById<LinearLayout>(R.id.editorColorEffectsParentView)
            .background = confBackground

        // The typed array is recycled only after every attribute has been read and must not be
        // touched afterwards.
        ta.recycle()

        // Listeners are wired before applyViewState so the default state starts with working
        // controls.
        setupPlaybackController()
        setupBackButton()
        setupColorEffectsList()
        setupEffectButtons()
        setupTimeLine()
        applyViewState()

        // Registers an empty click listener so that this view is clickable
        // and receives touch events itself.
        setOnClickListener(null)
    }

    /**
     * Not stored here; reads and writes go straight to the BoardView.
     */
    var boardCallback: BoardView.BoardCallback?
        get() = findViewById<BoardView>(R.id.editorBoardView).onActionCallback
        set(value) {
            findViewById<BoardView>(R.id.editorBoardView).onActionCallback = value
        }

    val surfaceHolder: SurfaceHolder
        get() = findViewById<SurfaceView>(R.id.editorSurfaceView).holder

    /**
     * Returns the TimeLineEditorView's history stack directly, so changes made to it act on the
     * timeline.
     */
    val videoEffectsHistory: Stack<ArrayList<TimeLineEntryPosition>>
        get() = findViewById<TimeLineEditorView>(R.id.editorTimeLineView).getEffectsHistory()

    /**
     * Plays the entry animation for viewState; 107 only fades the options, while 106 also hides
     * the board at once.
     */
    private fun applyViewState() {
        when (viewState) {
            100 -> showDefaultState()
            101 -> showColorEffectsState()
            102, 103, 108 -> showTimelineState()
            // The board is hidden immediately, while the options fade out over the animation.
            106 -> {
                findViewById<BoardView>(R.id.editorBoardView).visibility = View.INVISIBLE
                animateEditorOptions(false)
            }
            107 -> animateEditorOptions(false)
        }
    }

    /**
     * Uses a strict comparison, so with a 300 ms window a click 300 ms after the last accepted one
     * is still dropped, and one at 301 ms passes.
     */
    private fun isClickAllowed(): Boolean =
        SystemClock.elapsedRealtime() - lastClickTime > throttleMode.milliseconds

    /**
     * Action views fade in while the options appear at once, and the board keeps whatever
     * visibility it already had.
     */
    private fun showDefaultState() {
        animateActionViews(show = true)
        setEditorOptionsVisible(true)
        // preserve current board visibility
    }

    /**
     * The panel is shifted down by its own height first, so its slide animation begins from that
     * offset.
     */
    private fun showColorEffectsState() {
        findViewById<LinearLayout>(R.id.editorColorEffectsParentView).apply {
            translationY = height.toFloat()
        }
        animateColorEffectsOut()
        findViewById<ConstraintLayout>(R.id.editorVisualAndTimeEffectsParentView)
            .visibility = View.INVISIBLE
    }

    private fun showTimelineState() {
        animateTimelineOut()
    }

    /**
     * Views become VISIBLE before a fade-in starts and INVISIBLE only after a fade-out ends, so
     * the fade can be seen either way and hidden views stop taking touches.
     */
    private fun animateActionViews(show: Boolean) {
        val toAlpha = if (show) 1.0f else 0.0f
        AnimatorFactory.playTogether(
            animators = AnimatorFactory.createAlphaAnimators(actionViews, toAlpha),
            doOnStart = {
                if (show) {
                    actionViews.forEach { view ->
                        view.visibility = View.VISIBLE
                    }
                }
            },
            doOnEnd = {
                if (!show) {
                    actionViews.forEach { view ->
                        view.visibility = View.INVISIBLE
                    }
                }
            }
        )
    }

    /**
     * Exit animation of the color state: the panel slides away over 250 ms, action views return,
     * and board gestures come back only when the slide ends.
     */
    private fun animateColorEffectsIn() {
        val panelAnimator = findViewById<LinearLayout>(R.id.editorColorEffectsParentView)
            .let { panel ->
                AnimatorFactory.createSlideOutAnimator(panel)
            }
        AnimatorFactory.playTogether(
            windowDuration = 250L,
            animators = arrayOf(panelAnimator),
            doOnStart = {
                animateActionViews(true)

                setNavigationButtonsClickable(false)
            },
            doOnEnd = {
                setBoardGesturesEnabled(true)

                setNavigationButtonsClickable(true)
            },
            startDelay = 0L,
            doOnProgress = animationInProgressCallback
        )
    }

    /**
     * Exit animation of the timeline states: it slides the timeline panel away, moves surface and
     * board to toTop at scale 1, then hides the panel and re-enables gestures.
     */
    private fun animateToNavigation() {
        val additionMargins = context.resources.getDimensionPixelSize(
            R.dimen.editor_addition_margins
        )
        val topMargin = (findViewById<AppCompatImageView>(R.id.editorBackView)
            .layoutParams as? ViewGroup.MarginLayoutParams)
            ?.topMargin
            ?: 0
        val confHeight = findViewById<ConstraintLayout>(R.id.editorVisualAndTimeEffectsParentView).height
        val scale = 1.0f

        // For example, confHeight 600, topMargin 40 and additionMargins 20 give (600 - 40) / 2 -
        // 20 = 260, the negation of what animateTimelineOut computes for the same sizes.
        val toTop = (confHeight - topMargin) / 2.0f - additionMargins

        AnimatorFactory.playTogether(
            animators = findViewById<SurfaceView>(R.id.editorSurfaceView).run {
                arrayOf(
                    createScaleAnimator(scale),
                    AnimatorFactory.createTranslationYAnimator(this, toTop)
                )
            } + findViewById<BoardView>(R.id.editorBoardView).createScaleAnimator(scale) +
                AnimatorFactory.createTranslationYAnimator(findViewById<BoardView>(R.id.editorBoardView), toTop) +
                AnimatorFactory.createSlideOutAnimator(
                    findViewById<ConstraintLayout>(R.id.editorVisualAndTimeEffectsParentView)
                ),
            doOnStart = {
                animateActionViews(true)

                setNavigationButtonsClickable(false)
            },
            doOnEnd = {
                findViewById<ConstraintLayout>(R.id.editorVisualAndTimeEffectsParentView)
                    .visibility = View.INVISIBLE

                setBoardGesturesEnabled(true)

                setNavigationButtonsClickable(true)
            },
            doOnProgress = animationInProgressCallback
        )
    }

    /**
     * Animate alpha of given views.
     *
     * @param show - whether to show or hide editor options
     */
    private fun animateEditorOptions(show: Boolean) {
        // Stops any running options fade, so its end action cannot undo this one.
        optionsAnimator?.cancel()
        val toAlpha = if (show) 1.0f else 0.0f
        optionsAnimator = AnimatorFactory.playTogether(
            animators = AnimatorFactory.createAlphaAnimators(optionViews, toAlpha),
            doOnStart = {
                if (show) {
                    setEditorOptionsVisible(true)
                }
            },
            doOnEnd = {
                if (!show) {
                    setEditorOptionsVisible(false)
                }
            }
        )
    }

    /**
     * Entry animation of the color state: it shows the panel, fades out the action views and turns
     * off board gestures, and navigation buttons come back only after the 250 ms slide.
     */
    private fun animateColorEffectsOut() {
        val panelAnimator = findViewById<LinearLayout>(R.id.editorColorEffectsParentView)
            .let { panel ->
                AnimatorFactory.createSlideInAnimator(panel)
            }
        AnimatorFactory.playTogether(
            windowDuration = 250L,
            animators = arrayOf(panelAnimator),
            doOnStart = {
                findViewById<LinearLayout>(R.id.editorColorEffectsParentView).visibility = View.VISIBLE

                animateActionViews(false)

                setBoardGesturesEnabled(false)
                setNavigationButtonsClickable(false)
            },
            doOnEnd = {
                setNavigationButtonsClickable(true)
            },
            startDelay = 0L,
            doOnProgress = animationInProgressCallback
        )
    }

    /**
     * Entry animation of the timeline states: it shrinks and lifts the surface and board so they
     * fit above the sliding timeline panel.
     */
    private fun animateTimelineOut() {
        val topMarginClose = (findViewById<AppCompatImageView>(R.id.editorBackView)
            .layoutParams as? ViewGroup.MarginLayoutParams)
            ?.topMargin
            ?: 0
        // Read at call time; if the panel has not been laid out yet its height is 0, and the scale
        // becomes (heightPixels - topMarginClose) / heightPixels.
        val confHeight = findViewById<ConstraintLayout>(R.id.editorVisualAndTimeEffectsParentView).height
        val additionMargins = context.resources.getDimensionPixelSize(
            R.dimen.editor_addition_margins
        )
        val scaleFactor = resources.displayMetrics.heightPixels
        // Multiplying by 1.0f first keeps the division in floating point; with 2000 screen pixels,
        // a 40 margin and a 600 panel the scale is 1360 / 2000 = 0.68.
        val scale = (scaleFactor - topMarginClose - confHeight) * 1.0f / scaleFactor

        // Coordinates
        val toTop = (confHeight - topMarginClose) / -2.0f + additionMargins

        AnimatorFactory.playTogether(
            animators = findViewById<SurfaceView>(R.id.editorSurfaceView).run {
                arrayOf(
                    createScaleAnimator(scale),
                    AnimatorFactory.createTranslationYAnimator(this, toTop)
                )
            } + findViewById<BoardView>(R.id.editorBoardView).createScaleAnimator(scale) +
                AnimatorFactory.createTranslationYAnimator(findViewById<BoardView>(R.id.editorBoardView), toTop) +
                AnimatorFactory.createSlideInAnimator(
                    findViewById<ConstraintLayout>(R.id.editorVisualAndTimeEffectsParentView)
                ),
            doOnStart = {
                findViewById<ConstraintLayout>(R.id.editorVisualAndTimeEffectsParentView)
                    .visibility = View.VISIBLE

                effectsAdapter.clear()

                animateActionViews(false)

                setBoardGesturesEnabled(false)
                setNavigationButtonsClickable(false)
            },
            doOnEnd = {
                findViewById<FrameLayout>(R.id.editorSurfaceParentView).requestLayout()
                findViewById<FrameLayout>(R.id.editorSurfaceParentView).invalidate()

                setNavigationButtonsClickable(true)
            },
            doOnProgress = animationInProgressCallback
        )
    }

    /**
     * Back is ignored while an effect is being applied.
     */
    private fun notifyBackPressed() {
        if (effectApplying) {
            return
        }
        callback?.onBackClicked()
    }

    /**
     * Reports the current state, then returns to 100; resolveCallbackState throws unless the state
     * is 101, 102, 103 or 108.
     */
    private fun dismissEditor() {
        if (effectApplying) {
            return
        }

        callback?.onDismissed(resolveCallbackState())
        setState(100)
    }

    fun setNavigationButtonsClickable(clickable: Boolean) {
        navigationViews.forEach { view -> view.isClickable = clickable }
    }

    /**
     * Maps panel states to callback codes, for example 102 to 2001; any other state raises
     * IllegalStateException.
     */
    private fun resolveCallbackState(): Int = when (viewState) {
        101 -> 1000
        102 -> 2001
        103 -> 2002
        108 -> 1001
        else -> throw IllegalStateException("Unsupported view state = $viewState")
    }

    /**
     * The timestamp changes only on accepted clicks, so a burst of taps inside the window produces
     * one onClick.
     */
    private fun setThrottledClickListener(btn: View, onClick: (View) -> Unit) {
        btn.setOnClickListener { view ->
            if (isClickAllowed()) {
                lastClickTime = SystemClock.elapsedRealtime()
                onClick(view)
            }
        }
    }

    /**
     * Each effect button enters its panel state before telling the host, so the callback sees the
     * new viewState.
     */
    private fun setupEffectButtons() {
        findViewById<TitledImageView>(R.id.editorVisualEffectsBtn).apply {
            setThrottledClickListener(this) {
                setState(102)
                callback?.onEffectCategorySelected(2001)
            }
        }
        findViewById<TitledImageView>(R.id.editorMaskEffectsBtn).apply {
            setThrottledClickListener(this) {
                setState(108)
                callback?.onEffectCategorySelected(1001)
            }
        }
        findViewById<TitledImageView>(R.id.editorTimeEffectsBtn).apply {
            setThrottledClickListener(this) {
                setState(103)
                callback?.onEffectCategorySelected(2002)
            }
        }
        findViewById<TitledImageView>(R.id.editorLutsEffectsBtn).apply {
            setThrottledClickListener(this) {
                setState(101)
                callback?.onEffectCategorySelected(1000)
            }
        }
        findViewById<TitledImageView>(R.id.editorMusicBtn).apply {
            setThrottledClickListener(this) {
                callback?.onMusicClicked()
            }
        }
        findViewById<TextView>(R.id.editorNextButton).apply {
            isActivated = true
            setThrottledClickListener(this) {
                callback?.onNextClicked()
            }
        }
        findViewById<TitledImageView>(R.id.editorStickersBtn).apply {
            setThrottledClickListener(this) {
                callback?.onStickersClicked()
            }
        }
        // The config viewer toggles use bind rather than the throttled listener and change only
        // visibility, never viewState.
        findViewById<TextView>(R.id.editorViewConfigBtn).apply {
            bindClick(
                onClick = {
                    this@EditorOverlayView.findViewById<LinearLayout>(R.id.editorConfigViewerParentView)
                        .visibility = View.VISIBLE
                }
            )
        }
        findViewById<AppCompatImageView>(R.id.editorConfigViewerCloseView).apply {
            bindClick(
                onClick = {
                    this@EditorOverlayView.findViewById<LinearLayout>(R.id.editorConfigViewerParentView)
                        .visibility = View.GONE
                }
            )
        }
        // Text and interactions switch to board state 106 before notifying the host.
        findViewById<TitledImageView>(R.id.editorTextBtn).apply {
            setThrottledClickListener(this) {
                showBoardState()
                callback?.onTextClicked()
            }
        }
        findViewById<TitledImageView>(R.id.editorAttachLinkEffectsBtn).apply {
            setThrottledClickListener(this) {
                callback?.onAttachLinkClicked()
            }
        }
        findViewById<TitledImageView>(R.id.editorInteractionsBtn).apply {
            setThrottledClickListener(this) {
                showBoardState()
                callback?.onInteractionsClicked()
            }
        }
    }

    private fun setupColorEffectsList() {
        findViewById<RecyclerView>(R.id.editorColorEffectsRecyclerView).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = colorEffectsAdapter
            // A null item animator means resubmitted lists change without item animations.
            itemAnimator = null

            // Only selection is forwarded; remote effect clicks do nothing here.
            colorEffectsAdapter.clickListener = object : EffectListAdapter.EffectClickListener {
                override fun onEffectSelected(effect: CheckableArEffect) {
                    callback?.onColorEffectSelected(effect)
                }

                override fun onRemoteEffectClick(effect: CheckableArEffect, position: Int) {
                }
            }
        }
    }

    /**
     * Playback done goes through dismissEditor and cancel through notifyBackPressed, so both
     * respect effectApplying.
     */
    private fun setupPlaybackController() {
        val playbackCallback = object : PlaybackControllerView.Callback {
            override fun onDone() {
                dismissEditor()
            }

            override fun onPlay() {
                callback?.onPlaybackPlay()
            }

            override fun cancel() {
                notifyBackPressed()
            }
        }
        findViewById<PlaybackControllerView>(R.id.editorEffectsControllerView).apply {
            setCallback(playbackCallback)
        }
    }

    /**
     * One backIconRes is used for both the back view and the config close view.
     */
    private fun setupBackButton() {
        findViewById<AppCompatImageView>(R.id.editorBackView).apply {
            setImageResource(backIconRes)
        }
        findViewById<AppCompatImageView>(R.id.editorConfigViewerCloseView).apply {
            setImageResource(backIconRes)
        }

        // Uses bind, not setThrottledClickListener, so this click does not update lastClickTime.
        findViewById<AppCompatImageView>(R.id.editorBackView)
            .bindClick(
                onClick = {
                    callback?.onCloseClicked()
                }
            )
    }

    private fun setupTimeLine() {
        findViewById<RecyclerView>(R.id.editorVisualAndTimeEffectsRecyclerView).apply {
            // The scroll check runs on every scroll attempt, so the list stays locked for as long
            // as effectApplying is true.
            layoutManager = object : LinearLayoutManager(
                context,
                RecyclerView.HORIZONTAL,
                false
            ) {
                override fun canScrollHorizontally(): Boolean {
                    return !effectApplying
                }
            }
            adapter = effectsAdapter
        }

        findViewById<TimeLineEditorView>(R.id.editorTimeLineView).apply {
            onProgressChangedCallback = { progress ->
                callback?.onTimelineProgressChanged(progress)
            }
            onUserStopTrackingTimelineCallback = {
                callback?.onTimelineStopped()
            }
        }

        // After notifying the host, finishTimelineEdit resets timeline effects, but only in a
        // timeline state.
        findViewById<TextView>(R.id.editorEffectUndoBtn)
            .setOnClickListener {
                callback?.onUndoClicked()
                finishTimelineEdit()
            }
    }

    fun isEffectsState(): Boolean = viewState == 101
    fun isDefaultState(): Boolean = viewState == 100
    fun isBoardState(): Boolean = viewState == 106
    /**
     * Builds a new list on each call; the same state set is checked in several methods below.
     */
    fun isTimelineState(): Boolean = viewState in listOf(102, 103, 108)

    /**
     * True goes to config state 107 and false to default state 100, each passing through
     * setState's exit animation.
     */
    fun setConfigViewVisible(isVisible: Boolean) {
        setState(
            if (isVisible) {
                107
            } else {
                100
            }
        )
    }

    fun showBoardState() {
        setState(106)
    }

    /**
     * Does nothing outside the timeline states.
     */
    fun finishTimelineEdit() {
        if (viewState in listOf(102, 103, 108)) {
            findViewById<TimeLineEditorView>(R.id.editorTimeLineView).resetEffects()
        }
    }

    /**
     * States 100, 106 and 107 close without a callback, because resolveCallbackState would throw
     * for them; every path then ends in setState(100).
     */
    fun cancelCurrentState() {
        if (viewState == 100 ||
            viewState == 106 ||
            viewState == 107
        ) {
            // no callback
        } else {
            callback?.onEditorClosed(resolveCallbackState())
        }
        setState(100)
    }

    /**
     * In board state 106 the board stays GONE even when visibility is requested.
     */
    fun setBoardVisible(visible: Boolean) {
        findViewById<BoardView>(R.id.editorBoardView).visibility =
            if (visible && (viewState != 106)) View.VISIBLE else View.GONE
    }

    /**
     * Set editor options visible/invisible at once, without playing any animation.
     */
    fun setEditorOptionsVisible(visible: Boolean) {
        // INVISIBLE keeps the options' layout space, so nearby views do not shift.
        optionViews.forEach { v ->
            v.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }
    }

    fun setUndoVisible(visible: Boolean) {
        findViewById<TextView>(R.id.editorEffectUndoBtn).visibility =
            if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Outside the timeline states this only logs an error and changes nothing.
     */
    fun applyTimelineColor(@ColorInt color: Int) {
        if (viewState in listOf(102, 103, 108)) {
            findViewById<TimeLineEditorView>(R.id.editorTimeLineView).addEffect(color)
        } else {
            Log.e("EditorOverlayView", "Wrong view state ($viewState) to apply timeline effect")
        }
    }

    /**
     * Saves the timeline's current effects onto its history stack, and only in a timeline state.
     */
    fun clearTimelineEffect() {
        if (viewState in listOf(102, 103, 108)) {
            findViewById<TimeLineEditorView>(R.id.editorTimeLineView).pushEffectsHistory()
        } else {
            Log.e("EditorOverlayView", "Wrong view state ($viewState) to apply timeline effect")
        }
    }

    /**
     * Outside the timeline states this only logs an error.
     */
    fun setTimelineValue(value: Int) {
        if (viewState in listOf(102, 103, 108)) {
            findViewById<TimeLineEditorView>(R.id.editorTimeLineView).updateEffectsForProgress(value)
        } else {
            Log.e("EditorOverlayView", "Wrong view state ($viewState) to apply timeline effect")
        }
    }

    fun setBoardGesturesEnabled(enable: Boolean) {
        findViewById<BoardView>(R.id.editorBoardView).isGesturesEnabled = enable
    }

    fun setPlaybackEnabled(enable: Boolean) {
        findViewById<PlaybackControllerView>(R.id.editorEffectsControllerView)
            .setPlaying(enable)
    }

    /**
     * Within the throttle window every touch is taken from the children and sent to this view's
     * onTouchEvent.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (isClickAllowed()) {
            super.onInterceptTouchEvent(ev)
        } else {
            true
        }
    }

    /**
     * Reused for each touch so hit testing does not allocate.
     */
    private val hitRect = Rect()

    /**
     * getHitRect gives the panel bounds in this view's coordinates, the same space as the event's
     * x and y.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Skipped during animation, so a touch while the panel slides cannot dismiss it.
        if (isEffectsState() && !isAnimating) {
            findViewById<LinearLayout>(R.id.editorColorEffectsParentView).run {
                getHitRect(hitRect)
                // dismiss editor on click outside of the panel
                if (!hitRect.contains(event.x.toInt(), event.y.toInt())) {
                    // Reached only in state 101, so resolveCallbackState inside dismissEditor
                    // returns 1000 here.
                    dismissEditor()
                    return true
                }
            }
        }
        return super.onTouchEvent(event)
    }

    fun setActionEffectCallback(callback: ActionableEffectView.Callback) {
        effectsAdapter.callback = callback
    }

    fun setAttachLinkApplied(applied: Boolean) {
        findViewById<EditorActionsView>(R.id.editorActionsView)
            .setAttachLinkApplied(applied)
    }

    /**
     * Scrolls to the first checked effect, for example index 3 gives scrollToPosition(3); no
     * checked effect, or one at index 0, leaves the list where it is.
     */
    fun setColorEffects(newEffects: List<CheckableArEffect>) {
        colorEffectsAdapter.submitList(newEffects)

        val position = newEffects.firstOrNull(CheckableArEffect::isChecked)
            ?.let { newEffects.indexOf(it) }
            ?: 0

        if (position != 0) {
            findViewById<RecyclerView>(R.id.editorColorEffectsRecyclerView)
                .scrollToPosition(position)
        }
    }

    fun setColorEffectsApplied(applied: Boolean) {
        findViewById<EditorActionsView>(R.id.editorActionsView)
            .setColorEffectsApplied(applied)
    }

    fun setConfig(config: String) {
        findViewById<TextView>(R.id.editorConfigViewerTextView).text = config
    }

    fun setDuration(duration: Int) {
        findViewById<TimeLineEditorView>(R.id.editorTimeLineView).setDuration(duration)
    }

    fun setEffects(effects: List<Effect>) {
        effectsAdapter.submitList(effects)
    }

    fun setEffectsHistory(history: Stack<ArrayList<TimeLineEntryPosition>>) {
        findViewById<TimeLineEditorView>(R.id.editorTimeLineView).setEffectsHistory(history)
    }

    /**
     * The same loader is shared by the board and both effect adapters.
     */
    fun setImageLoader(imageLoader: GlideImageLoader) {
        findViewById<BoardView>(R.id.editorBoardView).setImageLoader(imageLoader)
        colorEffectsAdapter.imageLoader = imageLoader
        effectsAdapter.imageLoader = imageLoader
    }

    fun setIndexedThumbBitmap(indexedImage: ThumbRequest<Bitmap>) {
        findViewById<TimeLineEditorView>(R.id.editorTimeLineView).setIndexedThumbBitmap(indexedImage)
    }

    fun setInteractionEffectApplied(applied: Boolean) {
        findViewById<EditorActionsView>(R.id.editorActionsView)
            .setInteractionEffectApplied(applied)
    }

    fun setMaskEffectsApplied(applied: Boolean) {
        findViewById<EditorActionsView>(R.id.editorActionsView)
            .setMaskEffectsApplied(applied)
    }

    fun setMusicApplied(applied: Boolean) {
        findViewById<EditorActionsView>(R.id.editorActionsView)
            .setMusicApplied(applied)
    }

    fun setObjectEffects(effects: Set<ObjectEffect>) {
        findViewById<BoardView>(R.id.editorBoardView).setEffects(effects)
    }

    /**
     * Every listener, null included, is wrapped in a new ClickDelegate, so init's
     * setOnClickListener(null) still makes the view clickable.
     */
    override fun setOnClickListener(l: View.OnClickListener?) {
        super.setOnClickListener(
            ClickDelegate().apply {
                setDelegate(l)
            }
        )
    }

    /**
     * The board always gets the position, and the timeline only in a timeline state.
     */
    fun setProgressPosition(positionMs: Int) {
        findViewById<BoardView>(R.id.editorBoardView).setPosition(positionMs.toLong())

        if (viewState in listOf(102, 103, 108)) {
            findViewById<TimeLineEditorView>(R.id.editorTimeLineView).setProgressPosition(positionMs)
        }
    }

    /**
     * Plays the old state's exit animation, then the new state's entry; going from 102 to 100 runs
     * animateToNavigation then showDefaultState, and setting the current state again replays both.
     */
    fun setState(newState: Int) {
        when (viewState) {
            101 -> animateColorEffectsIn()
            102, 103, 108 -> {
                animateToNavigation()
            }
            // Leaving the board state fades the options back in and shows the board, which
            // applyViewState had hidden.
            106 -> {
                animateEditorOptions(true)
                findViewById<BoardView>(R.id.editorBoardView).visibility = View.VISIBLE
            }
            107 -> animateEditorOptions(true)
        }
        viewState = newState
        applyViewState()
    }

    fun setStickerApplied(applied: Boolean) {
        findViewById<EditorActionsView>(R.id.editorActionsView)
            .setStickerApplied(applied)
    }

    fun setSupportsAttachLink(supports: Boolean) {
        findViewById<EditorActionsView>(R.id.editorActionsView)
            .setSupportsAttachLinkEffects(supports)
    }

    fun setSupportsColorEffects(supports: Boolean) {
        findViewById<EditorActionsView>(R.id.editorActionsView)
            .setSupportsColorEffects(supports)
    }

    fun setSupportsConfigView(supports: Boolean) {
        findViewById<EditorActionsView>(R.id.editorActionsView)
            .setSupportsConfigView(supports)
    }

    fun setSupportsInteractions(supports: Boolean) {
        findViewById<EditorActionsView>(R.id.editorActionsView)
            .setSupportsInteractions(supports)
    }

    fun setSupportsMaskEffects(supports: Boolean) {
        findViewById<EditorActionsView>(R.id.editorActionsView)
            .setSupportsMaskEffects(supports)
    }

    fun setSupportsMusicMixer(supports: Boolean) {
        findViewById<EditorActionsView>(R.id.editorActionsView)
            .setSupportsMusicMixer(supports)
    }

    fun setSupportsStickersInteractions(supports: Boolean) {
        findViewById<EditorActionsView>(R.id.editorActionsView)
            .setSupportsStickers(supports)
    }

    fun setSupportsTextOnVideo(supports: Boolean) {
        findViewById<EditorActionsView>(R.id.editorActionsView)
            .setSupportsTextOnVideo(supports)
    }

    fun setSupportsTimeEffects(supports: Boolean) {
        findViewById<EditorActionsView>(R.id.editorActionsView)
            .setSupportsTimeEffects(supports)
    }

    fun setSupportsVisualEffects(supports: Boolean) {
        findViewById<EditorActionsView>(R.id.editorActionsView)
            .setSupportsVisualEffects(supports)
    }

    fun setTextApplied(applied: Boolean) {
        findViewById<EditorActionsView>(R.id.editorActionsView)
            .setTextApplied(applied)
    }

    fun setThumbsMeta(meta: Thumbnails.Meta) {
        findViewById<TimeLineEditorView>(R.id.editorTimeLineView).setThumbsMeta(meta)
    }

    fun setTimeEffectsApplied(applied: Boolean) {
        findViewById<EditorActionsView>(R.id.editorActionsView)
            .setTimeEffectsApplied(applied)
    }

    fun setVisualEffectsApplied(applied: Boolean) {
        findViewById<EditorActionsView>(R.id.editorActionsView)
            .setVisualEffectsApplied(applied)
    }

    /**
     * The children the layout inflated in init; any other child was added on top of the overlay
     * later (an addon view). Declared after init, so it is read once the layout is in.
     */
    private val layoutChildren: Set<View> = (0 until childCount).map(::getChildAt).toSet()

    fun hasVisibleAddonViews(): Boolean =
        (0 until childCount).map(::getChildAt).any { it !in layoutChildren && it.visibility == View.VISIBLE }

    /**
     * While the editor screen is active the screen stays on for playback.
     */
    fun setActive(active: Boolean) {
        keepScreenOn = active
    }

    /**
     * The play control shows once the video is prepared and hides when it is released.
     */
    fun onVideoPrepared() {
        findViewById<PlaybackControllerView>(R.id.editorEffectsControllerView).setPlayVisible(true)
    }

    fun onVideoReleased() {
        findViewById<PlaybackControllerView>(R.id.editorEffectsControllerView).setPlayVisible(false)
    }
}
