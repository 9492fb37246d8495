package com.fenriro.sdk.cameraui.ui.widget

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.doOnLayout
import androidx.core.view.doOnPreDraw
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.android.sdk.camera.CameraFacing
import com.fenriro.sdk.core.ui.widget.TitledImageView
import java.util.concurrent.TimeUnit
import unnamed.AttrIds
import unnamed.CameraSpeed
import unnamed.CheckableArEffect
import unnamed.CommonDimenIds
import unnamed.ContentItem
import unnamed.DimenIds
import unnamed.DrawableIds
import unnamed.DurationFormatter2
import unnamed.EditorMode
import unnamed.EffectListAdapter
import unnamed.GlideImageLoader as GlideImageLoader2
import unnamed.ItemMode
import unnamed.LayoutIds
import unnamed.RecorderState
import unnamed.RecordingPresenter
import unnamed.RecordingPresenter.RecordingAction
import unnamed.RecordingPresenter.RecordingState
import unnamed.StringIds
import unnamed.StyleableIds
import com.fenriro.sdk.cameraui.ui.widget.GalleryResource as ThumbItem
import com.fenriro.sdk.cameraui.ui.widget.MediaListAdapter as BackgroundThumbsAdapter
import unnamed.AnimationPlayer as TimerAnimationProvider
import unnamed.TimerAnimatorListener
import unnamed.TimerClickHandler
import unnamed.TimerState
import unnamed.TimerStateProvider
import unnamed.ViewActions
import unnamed.createFadeAnimator as alphaAnimator
import unnamed.createFadeAnimators as alphaAnimators
import unnamed.createTextPopup
import unnamed.doOnLifecycleState
import unnamed.storagePermissions
import unnamed.getThemeDimensionFromAttr as getStyledDimension
import unnamed.getThemeIntFromAttr as getStyledInt
import unnamed.hasAllPermissions as hasPermissions
import unnamed.isActive
import unnamed.layoutInflater
import unnamed.playAnimators as playTogether
import unnamed.setOnClickAction
import unnamed.setOnDebouncedClicked as setOnSingleClickListener
import unnamed.toInt
import unnamed.createTranslationAnimator as translationYAnimator

/**
 * Extends ConstraintLayout so that applyIconsAlignment and applyTimelineAnchor can re-anchor
 * children at runtime by cloning and reapplying a ConstraintSet on this same view; defStyle is
 * forwarded unchanged.
 */
abstract class CameraOverlayView(
    context: Context,
    attr: AttributeSet?,
    defStyle: Int
) : ConstraintLayout(context, attr, defStyle) {

    /**
     * These view references are plain lateinit fields with no lookup here, so all of them must be
     * assigned before initFromAttributes or any setter that reaches updateControls,
     * applyIconsAlignment or the lazy view lists; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var guidelineLeft: Guideline
    lateinit var guidelineRight: Guideline
    lateinit var cameraOverlayTimeLineRecorderView: TimeLineRecorderView
    lateinit var cameraOverlayEffectBgStub: ViewStub
    lateinit var bgEffectGalleryListView: RecyclerView
    lateinit var cameraOverlayMusicTopBtn: TitledImageView
    lateinit var cameraOverlayMusicBottomBtn: TitledImageView
    lateinit var cameraOverlayCloseView: AppCompatImageView
    lateinit var cameraOverlayTopRightIconsContainer: LinearLayout
    lateinit var cameraOverlayLeftBottomIconsContainer: LinearLayout
    lateinit var cameraOverlayGalleryImageView: GalleryImageView
    lateinit var cameraOverlayNextBtn: TextView
    lateinit var cameraOverlayMuteMicBtn: TitledImageView
    lateinit var cameraOverlayPipBtn: TitledImageView
    lateinit var cameraOverlayRecordButtonContainer: FrameLayout
    lateinit var cameraOverlayTimerContainer: FrameLayout
    lateinit var cameraEffectsLabel: TextView
    lateinit var cameraOverlayDeleteLastBtn: AppCompatImageView
    lateinit var cameraTopFadeGradient: AppCompatImageView
    lateinit var cameraBottomFadeGradient: AppCompatImageView
    lateinit var cameraEffectsListContainerView: LinearLayout
    lateinit var cameraOverlaySpeedPickerParentView: LinearLayout
    lateinit var cameraOverlaySpeedBtn: TitledImageView
    lateinit var cameraOverlaySpeedPickerView: ItemPickerView
    lateinit var cameraEffectsRv: RecyclerView
    lateinit var cameraEffectsParentView: LinearLayout
    lateinit var cameraOverlaySwitchBtn: TitledImageView
    lateinit var cameraOverlayFlashlightBtn: TitledImageView
    lateinit var cameraOverlayBeautyBtn: TitledImageView
    lateinit var cameraOverlayColorEffectsBtn: TitledImageView
    lateinit var cameraOverlayMasksBtn: TitledImageView
    lateinit var cameraOverlayViewConfigBtn: TextView
    lateinit var cameraOverlayDebugBtn: TextView
    lateinit var cameraOverlayTimerBtn: TitledImageView
    lateinit var bgEffectEmptyTextView: TextView
    lateinit var bgEffectGalleryPermissionBtn: TextView
    lateinit var bgEffectHintView: TextView
    lateinit var bgEffectOpenGalleryBtn: ImageView
    lateinit var cameraConfigViewerCloseView: AppCompatImageView
    lateinit var cameraOverlayCameraFpsView: TextView
    lateinit var cameraOverlayRenderFpsView: TextView
    lateinit var cameraOverlayExposureInfo: TextView
    lateinit var cameraConfigViewerText: TextView
    lateinit var cameraConfigViewerParentView: LinearLayout
    lateinit var cameraOverlayRemainingTime: TextView

    /**
     * Each capability flag with a setter reruns applyCameraMode on assignment, so toggling any of
     * them also calls onCameraModeChanged and returns the record button to the idle state of the
     * current mode.
     */
    var supportsConfigView: Boolean = false
        set(value) {
            field = value
            applyCameraMode()
        }

    var supportsInfoAndPerformanceViews: Boolean = false
        set(value) {
            field = value
            applyCameraMode()
        }

    var supportsFlashlight: Boolean = false
        set(value) {
            field = value
            applyCameraMode()
        }

    var supportsMuteMic: Boolean = false
        set(value) {
            field = value
            applyCameraMode()
        }

    var supportsPip: Boolean = false
        set(value) {
            field = value
            applyCameraMode()
        }

    var supportsBeautification: Boolean = false
        set(value) {
            field = value
            applyCameraMode()
        }

    var supportsColorEffects: Boolean = false
        set(value) {
            field = value
            applyCameraMode()
        }

    var supportsMasks: Boolean = false
        set(value) {
            field = value
            applyCameraMode()
        }

    /**
     * Read by proceedIfSingleRecord: while false, every finished clip immediately triggers
     * onNextClick, and allowedToContinueRecording stays false.
     */
    var supportsMultiRecords: Boolean = false

    /**
     * When true, a press on the record button is split by its length: a release within 300 ms
     * takes a photo, and a longer hold starts video through the delayed recordTapRunnable.
     */
    var takePhotoOnTap: Boolean = false

    /**
     * Master switch for the timeline: setTimelineVisibility can show the timeline only while this
     * is true, and setting it false hides the timeline at once.
     */
    var timelineVisible: Boolean = false
        set(value) {
            field = value
            cameraOverlayTimeLineRecorderView.visibility = if (value) View.VISIBLE else View.GONE
        }

    /**
     * Only stored here; it is handed to onRecordingStopBehaviour when the presenter reports a
     * finished recording.
     */
    private var videoRecordingLimitReached: Boolean = false

    /**
     * Changed only through setFlashLightEnabled, which ignores requests while flashlighAllowed is
     * false.
     */
    var flashlightEnabled: Boolean = false
        private set

    protected var flashlighAllowed: Boolean = false

    protected var timelineTopVisible: Boolean = false

    private var beautyApplied: Boolean = false

    // Toggled by the switch camera button
    private var cameraSwitched: Boolean = false

    private var pipEnabled: Boolean = false
    private var maskApplied: Boolean = false
    private var colorEffectApplied: Boolean = false
    /**
     * Null means no timer. tryTakePhoto and tryStartVideoRecording count down only when it is
     * non-null and isActive(), and updateControls leaves the timer icon untouched while it is
     * null.
     */
    private var timerState: TimerState? = null
    private var muteMicEnabled: Boolean = false

    /**
     * Inflated from the stub on first read, so the background-effect views exist only after
     * showBackgroundEffectContainer has run; later reads return the same inflated view without
     * inflating again.
     */
    private val bgEffectContainer: View by lazy(LazyThreadSafetyMode.NONE) {
        cameraOverlayEffectBgStub.inflate()
    }

    /**
     * Chooses the icon in restoreModeLayout: the regular close icon while true, the panel-close
     * icon while false.
     */
    protected var mainActionsShown: Boolean = true

    protected var visibleViewsToAnimateWhenRecording: List<View> = emptyList()

    private lateinit var beautyResourcesArray: IntArray
    private lateinit var flashLightResourcesArray: IntArray
    private lateinit var pipResourcesArray: IntArray
    private lateinit var musicResourcesArray: IntArray
    private lateinit var maskResourcesArray: IntArray
    private lateinit var switchResourcesArray: IntArray
    private lateinit var colorEffectResourcesArray: IntArray
    private lateinit var muteMicResourcesArray: IntArray

    /**
     * Filled for the four speeds in initFromAttributes; setRecordingSpeedIcon does nothing for a
     * speed with no entry.
     */
    private val speedIcons = HashMap<CameraSpeed, Int>()

    @DrawableRes
    private var closeIconRes: Int = 0

    @DrawableRes
    private var closePanelIconRes: Int = 0

    private var deleteLastIconRes: Int = 0
    private var galleryPlaceholderRes: Int = 0
    private var galleryBackgroundRes: Int = 0
    private var galleryCornerRadius: Float = 0.0f

    /**
     * Holds the durations last passed to setVideoDurations. While it is non-empty, canChangeMusic
     * returns false, so the music button is disabled once any clip exists.
     */
    private val videoDurations: MutableList<Long> = ArrayList()

    /**
     * The refresh waits for the next pre-draw, so icons and the next button's isNextEnabled state
     * are read from the new callback just before drawing rather than at assignment time.
     */
    var actionCallback: ActionCallback? = null
        set(value) {
            field = value
            doOnPreDraw { updateControls() }
        }

    private var recordingAnimationProvider: RecordingPresenter? = null
    private var timerAnimationProvider: TimerAnimationProvider? = null
    private var timerActionProvider: TimerClickHandler? = null
    private var timerStateProvider: TimerStateProvider? = null

    // 1 - video, 2 - photo
    var cameraMode: Int = 1
        set(value) {
            // The value is stored before applyCameraMode checks it, so any mode other than 1 or 2
            // stays in the field even though applyCameraMode throws IllegalArgumentException.
            field = value
            applyCameraMode()
        }

    // True while the controls are shifted away by the recording animation
    private var viewsShifted: Boolean = false

    /**
     * Null means no track is chosen: updateControls then shows the plain music icon and clears its
     * activated state.
     */
    protected var musicTrackName: String? = null

    /**
     * Set once in initFromAttributes. musicIconView, hideUnusedMusicIcon, updateControls and
     * bindClickListeners all read it, so none of them can run before that call.
     */
    private lateinit var musicIconPosition: MusicIconPosition

    private var showTrackNameInDescription: Boolean = false

    /**
     * Read from the switchCameraFlag attribute, with true as the default, and passed unchanged to
     * onSwitchCamera on every switch click.
     */
    private var switchCameraFlag: Boolean = true

    /**
     * Same distance is used to shift views when recording starts and to shift them back in
     * restoreTranslatedViews; sharing one value is what returns the views exactly to their start.
     */
    private val yShiftAnimationSize: Float by lazy(LazyThreadSafetyMode.NONE) {
        context.resources.getDimension(DimenIds.record_animation_y_shift)
    }

    /**
     * Built once on first read, so supportsMuteMic and supportsPip must hold their final values by
     * then; changing those flags later does not change this list.
     */
    protected val viewsToAnimateWhenRecording: MutableList<View> by lazy(LazyThreadSafetyMode.NONE) {
        val views = mutableListOf<View>(
            cameraOverlayCloseView,
            cameraOverlayTopRightIconsContainer,
            cameraOverlayLeftBottomIconsContainer,
            cameraOverlayGalleryImageView,
            cameraOverlayNextBtn
        )
        if (supportsMuteMic) {
            views.add(cameraOverlayMuteMicBtn)
        }
        if (supportsPip) {
            views.add(cameraOverlayPipBtn)
        }
        views
    }

    /**
     * Slid down by yShiftAnimationSize and faded out by the recording animation, then moved back
     * by restoreTranslatedViews.
     */
    protected val bottomViewsToTranslate: List<View> by lazy(LazyThreadSafetyMode.NONE) {
        listOf<View>(cameraOverlayRecordButtonContainer)
    }

    /**
     * Counterpart of the bottom list: these views move up by yShiftAnimationSize while recording.
     */
    private val topViewsToTranslate: List<View> by lazy(LazyThreadSafetyMode.NONE) {
        listOf<View>(cameraOverlayCloseView)
    }

    /**
     * One listener serves both kinds of countdown. startTimerCountdown sets forVideo before each
     * start, so the start and end callbacks know whether to begin recording or to capture a photo.
     */
    private val timerAnimationListener = object : TimerAnimatorListener {

        private var forVideo: Boolean = true

        private fun hideTimer() {
            cameraOverlayTimerContainer.visibility = View.INVISIBLE
        }

        fun setForVideo(forVideo: Boolean) {
            this.forVideo = forVideo
        }

        override fun onAnimationCancel(animation: Animator) {
            hideTimer()
        }

        // In video mode the recording UI was already switched on when the countdown started; only
        // here, after the countdown, is the recorder asked to start. In photo mode the Capturing
        // button state is shown only at this point.
        override fun onAnimationEnd(animation: Animator) {
            timerAnimationProvider?.pause()
            if (forVideo) {
                notifyRecordingStarted()
            } else {
                showPhotoCapturing()
            }
            hideTimer()
        }

        // For video, the button enters Progress with the recorded and maximum durations (0 with no
        // callback) and the recording flag is set, so tryStopVideoRecording can cancel the
        // countdown through finishVideoRecording. For photos, photoCapturing is set but the
        // Capturing state waits for onAnimationEnd.
        override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
            if (forVideo) {
                setPlayButtonVideoState(
                    RecordingState.Progress(
                        actionCallback?.recordedDuration() ?: 0L,
                        actionCallback?.maxRecordingDuration() ?: 0L
                    )
                )
                startVideoRecordingUi()
            } else {
                onPhotoCapturingStart(true)
            }
        }
    }

    /**
     * -1 means no press has been recorded yet; isQuickTap returns false for it.
     */
    private var lastTouchDownTime: Long = -1L

    /**
     * Set when the recording UI starts, including at the start of a countdown, and cleared in
     * finishVideoRecording; tryStopVideoRecording returns immediately while it is false.
     */
    private var recording: Boolean = false
    /**
     * Set in onPhotoCapturingStart and cleared last in finishPhotoCapturing; while it is true,
     * onTouchEvent skips the tap-outside-panel handling.
     */
    private var photoCapturing: Boolean = false
    private var recordButtonAnimating: Boolean = false
    /**
     * True from the moment stopRecordingRunnable is posted until it runs, so repeated stop
     * requests during that time do not post a second delayed stop.
     */
    private var stopScheduled: Boolean = false

    /**
     * Posted by tryStopVideoRecording when a stop arrives before the minimum duration. It clears
     * stopScheduled before finishing so that later stop requests are accepted again.
     */
    private val stopRecordingRunnable = Runnable {
        stopScheduled = false
        finishVideoRecording()
    }

    /**
     * Each assignment is forwarded to the presenter, which animates the record button for the new
     * state. Before setRecordingAnimationProvider is called, only the field changes.
     */
    var videoRecordingState: RecordingState = RecordingState.Idle
        private set(value) {
            field = value
            recordingAnimationProvider?.setState(value)
        }

    /**
     * Photo counterpart of videoRecordingState: each assignment goes to the presenter's photo
     * state.
     */
    var photoCapturingState: RecordingAction = RecordingAction.Idle
        private set(value) {
            field = value
            recordingAnimationProvider?.setPhotoState(value)
        }

    // Durations changed while a recording was running, handled once it goes idle
    private var pendingDurationsUpdate: Boolean = false

    /**
     * Backs the horizontal effects list set up in initFromAttributes; effectTypeId and
     * selectedEffect read directly from it.
     */
    private val effectsAdapter = EffectListAdapter(LayoutIds.item_camera_effect)

    /**
     * The branches compare against the previous value, which is why field is assigned only after
     * the when. Switching from one effects panel to the other, masks to color effects or back,
     * skips both the layout restore and the label change; NORMAL restores the layout only when it
     * leaves an effects panel.
     */
    var state: EditorMode = EditorMode.NORMAL
        set(newState) {
            when (newState) {
                EditorMode.TOGGLE_MASKS -> if (field != EditorMode.TOGGLE_COLOR_EFFECTS) {
                    restoreModeLayout()
                    cameraEffectsLabel.setText(StringIds.masks_title)
                }
                EditorMode.TOGGLE_COLOR_EFFECTS -> if (field != EditorMode.TOGGLE_MASKS) {
                    restoreModeLayout()
                    cameraEffectsLabel.setText(StringIds.color_effects_title)
                }
                EditorMode.SPEED_OPTIONS_OPEN -> showSpeedOptions(true)
                EditorMode.NORMAL -> {
                    val previousState = field
                    if (previousState == EditorMode.TOGGLE_MASKS || previousState == EditorMode.TOGGLE_COLOR_EFFECTS) {
                        restoreModeLayout()
                    }
                }
                else -> Unit
            }
            field = newState
        }

    private var imageLoader: GlideImageLoader2? = null
    private var durationFormatter: DurationFormatter2? = null

    protected var timelineDurationFormatter: DurationFormatter2? = null

    var supportsSpeedRecording: Boolean = false

    var supportsExternalMusic: Boolean = false

    private val recordTapRunnable = Runnable { onRecordTap() }

    /**
     * Texts for the shared config viewer. The setters only store them, so the viewer shows
     * whatever value is current when the config or debug button is clicked.
     */
    private var configText: String = ""
    private var cameraInfoText: String = ""

    /**
     * By default it forwards to the subclass hook. A caller can replace it, after which
     * onRemainingTimeChanged is no longer reached through this property.
     */
    var remainingTimeListener: (Long) -> Unit = { millis -> onRemainingTimeChanged(millis) }

    /**
     * Each write goes to both the presenter and the timeline; tryStopVideoRecording compares this
     * value with the minimum recording duration.
     */
    var videoRecordingProgress: Int = 0
        set(value) {
            field = value
            recordingAnimationProvider?.setProgress(value)
            cameraOverlayTimeLineRecorderView.setRecordingProgress(value.toLong())
        }

    /**
     * Assigned only by setActionPerIntervalHandler. Every click listener, handleRecordButtonTouch
     * and performRecordTap use it, so those paths need it to be set first.
     */
    private lateinit var actionHandler: ViewActions

    /**
     * Reused by the hit tests in onTouchEvent so that no Rect is allocated for each event.
     */
    private val touchRect = Rect()

    /**
     * Built on the first call to setViewsToHideVisible from the capability flags at that moment,
     * and reused unchanged after that.
     */
    protected lateinit var viewsToHideOnBackgroundMaskSelected: List<View>

    /**
     * Holds the last hint popup from showDraftsHint; it is dismissed when the view is detached so
     * it does not outlive its window.
     */
    private var popupWindow: PopupWindow? = null

    /**
     * True only once at least one clip has been recorded and multi-record is enabled.
     */
    private val allowedToContinueRecording: Boolean
        get() = videoDurations.isNotEmpty() && supportsMultiRecords

    /**
     * Returns the adapter already attached to the gallery list. Until showBackgroundGallery
     * attaches one, each read builds a new adapter with the current imageLoader and
     * durationFormatter, so the instance read inside showBackgroundGallery is the one that stays.
     */
    private val bgEffectsAdapter: BackgroundThumbsAdapter
        get() = (bgEffectGalleryListView.adapter as? BackgroundThumbsAdapter)
            ?: BackgroundThumbsAdapter(imageLoader, durationFormatter) { item: ThumbItem ->
                actionCallback?.onBackgroundThumbClick(item.content)
            }

    /**
     * False when no timer provider has been set.
     */
    protected val supportsTimer: Boolean
        get() = timerStateProvider?.items?.isNotEmpty() == true

    /**
     * Maps TOP to the top button and LEFT to the bottom-left button; hideUnusedMusicIcon hides the
     * other button, so this getter always returns the visible one.
     */
    val musicIconView: TitledImageView
        get() = when (musicIconPosition) {
            MusicIconPosition.TOP -> cameraOverlayMusicTopBtn
            MusicIconPosition.LEFT -> cameraOverlayMusicBottomBtn
        }

    val effectTypeId: Int?
        get() = effectsAdapter.getFirstEffectType()

    val selectedEffect
        get() = effectsAdapter.getSelectedEffect()

    /**
     * position is -1 when nothing is checked. Without forceScroll, the list scrolls only for a
     * checked item past index 0: a checked effect at index 5 scrolls to 5, while one at index 0
     * causes no scroll.
     */
    private fun scrollToCheckedEffect(effects: List<CheckableArEffect>, forceScroll: Boolean) {
        val checkedEffect = effects.firstOrNull { it.isChecked }
        val position = if (checkedEffect == null) -1 else effects.indexOf(checkedEffect)
        if (position > 0 || forceScroll) {
            cameraEffectsRv.scrollToPosition(position)
        }
    }

    /**
     * Both branches begin from a clone of the live constraints, so links not touched here stay as
     * they were. Guidelines sit half an icon inside the side margin: with a 16 px margin and a 48
     * px icon, a guideline at 40 px centers an icon that spans 16 to 64 px.
     */
    private fun applyIconsAlignment(position: TitledImageView.DescriptionPosition) {
        val constraintSet: ConstraintSet
        val startAlignedId: Int
        val startGuideline: View
        when (position) {
            TitledImageView.DescriptionPosition.BOTTOM -> {
                cameraOverlayLeftBottomIconsContainer.gravity = Gravity.CENTER
                cameraOverlayTopRightIconsContainer.gravity = Gravity.CENTER
                constraintSet = ConstraintSet()
                constraintSet.clone(this)
                // Tying both START and END of the left container to the same guideline centers
                // that container on the guideline. With START tied to the right guideline's start
                // below and END to its end, the top-right container is centered on the right
                // guideline the same way.
                constraintSet.connect(
                    cameraOverlayLeftBottomIconsContainer.id, ConstraintSet.END,
                    guidelineLeft.id, ConstraintSet.END
                )
                constraintSet.connect(
                    cameraOverlayLeftBottomIconsContainer.id, ConstraintSet.START,
                    guidelineLeft.id, ConstraintSet.START
                )
                startAlignedId = cameraOverlayTopRightIconsContainer.id
                startGuideline = guidelineRight
            }
            else -> {
                // In the non-BOTTOM branch the containers hug their guidelines instead: the left
                // container starts at the left guideline and the right container ends at the right
                // guideline, with gravity aligning their icons toward the screen edges.
                cameraOverlayLeftBottomIconsContainer.gravity = Gravity.START
                cameraOverlayTopRightIconsContainer.gravity = Gravity.END
                constraintSet = ConstraintSet()
                constraintSet.clone(this)
                startAlignedId = cameraOverlayLeftBottomIconsContainer.id
                startGuideline = guidelineLeft
            }
        }
        constraintSet.connect(startAlignedId, ConstraintSet.START, startGuideline.id, ConstraintSet.START)
        constraintSet.connect(
            cameraOverlayTopRightIconsContainer.id, ConstraintSet.END,
            guidelineRight.id, ConstraintSet.END
        )
        // applyTo writes the modified set back to this layout; nothing moves until this call.
        constraintSet.applyTo(this)
    }

    /**
     * Reverses showGalleryPermissionRequest: it hides the permission button, restores the hint,
     * open button and list setup, and removes the item animator so thumbnail updates are not
     * animated. List visibility is left to setBackgroundMaskThumbs, which shows the list only when
     * it is non-empty.
     */
    private fun showBackgroundGallery() {
        bgEffectGalleryPermissionBtn.visibility = View.GONE
        bgEffectHintView.text = context.getString(StringIds.background_effect_hint)
        val openGalleryBtn = bgEffectOpenGalleryBtn
        openGalleryBtn.setOnSingleClickListener {
            actionCallback?.onGalleryOpen(ItemMode.FEATURE_BACKGROUND)
        }
        openGalleryBtn.visibility = View.VISIBLE
        val galleryListView = bgEffectGalleryListView
        galleryListView.layoutManager =
            LinearLayoutManager(galleryListView.context, LinearLayoutManager.HORIZONTAL, false)
        galleryListView.adapter = bgEffectsAdapter
        galleryListView.itemAnimator = null
        actionCallback?.onBackgroundGalleryShown()
    }

    /**
     * Shown when gallery permission is missing: only the permission button stays visible, and the
     * list, empty text and open button are hidden until permission leads back to
     * showBackgroundGallery.
     */
    private fun showGalleryPermissionRequest() {
        bgEffectGalleryPermissionBtn.setOnSingleClickListener {
            actionCallback?.onRequestGalleryPermission(ItemMode.FEATURE_BACKGROUND)
        }
        bgEffectGalleryPermissionBtn.visibility = View.VISIBLE
        bgEffectGalleryListView.visibility = View.GONE
        bgEffectEmptyTextView.visibility = View.GONE
        bgEffectOpenGalleryBtn.visibility = View.GONE
        bgEffectHintView.text = context.getString(StringIds.background_effect_permission_hint)
    }

    /**
     * Example with takePhotoOnTap: a press at t=1000 posts the start of video for t=1300. A
     * release at 1250 is a quick tap (250 ≤ 300), so it takes a photo and removes the posted
     * start. A release at 1400 comes after the runnable already began recording, so it stops the
     * recording.
     */
    private fun handleRecordButtonTouch(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchDownTime = System.currentTimeMillis()
                // The down time is recorded even when actionHandler is not ready, but the press
                // itself starts nothing in that case.
                if (actionHandler.isReady()) {
                    actionHandler.setDelay(SystemClock.elapsedRealtime())
                    // While a photo is already capturing, or without takePhotoOnTap, the tap acts
                    // at once: onRecordTap toggles video recording on each press, or takes a photo
                    // in photo mode.
                    if (takePhotoOnTap && !photoCapturing) {
                        // A short tap takes a photo, holding longer starts the recording
                        postDelayed(recordTapRunnable, 300L)
                    } else {
                        onRecordTap()
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                // A quick release takes a photo only when nothing is recording, no photo state is
                // active and no duration update is pending; otherwise the quick release does
                // nothing.
                if (isQuickTap()) {
                    if (takePhotoOnTap &&
                        !pendingDurationsUpdate &&
                        videoRecordingState == RecordingState.Idle &&
                        photoCapturingState == RecordingAction.Idle
                    ) {
                        if (!photoCapturing) {
                            tryTakePhoto()
                        }
                        // Removing the posted start here is what stops a quick tap from also
                        // starting video 300 ms after the press.
                        removeCallbacks(recordTapRunnable)
                    }
                } else if (timerAnimationProvider?.isPlaying() != true) {
                    // A hold longer than 300 ms ends the recording, except while a countdown is
                    // running, so lifting the finger during the countdown does not cancel it.
                    tryStopVideoRecording()
                }
            }
        }
    }

    /**
     * Every button goes through setOnClickAction with the shared actionHandler. This needs
     * actionHandler and musicIconPosition to be set first, and it is called only from
     * setActionPerIntervalHandler.
     */
    private fun bindClickListeners() {
        // cameraSwitched only selects the switch icon and its accessibility text; the actual
        // camera change is left to onSwitchCamera.
        cameraOverlaySwitchBtn.setOnClickAction(actionHandler) {
            cameraSwitched = !cameraSwitched
            cameraOverlaySwitchBtn.contentDescription = context.getString(
                if (cameraSwitched) {
                    StringIds.control_description_camera_switched
                } else {
                    StringIds.control_description_camera_switch
                }
            )
            updateControls()
            actionCallback?.onSwitchCamera(switchCameraFlag)
        }

        cameraOverlayFlashlightBtn.setOnClickAction(actionHandler) {
            setFlashLightEnabled(!flashlightEnabled)
        }

        // The local state is flipped and the icons are refreshed before the callback runs, so
        // onMuteMicChanged receives the new value.
        cameraOverlayMuteMicBtn.setOnClickAction(actionHandler) {
            setMuteMicEnabled(!muteMicEnabled)
            actionCallback?.onMuteMicChanged(muteMicEnabled)
        }

        musicIconView.setOnClickAction(actionHandler) {
            actionCallback?.onMusicClick()
        }

        // Beauty is toggled locally first; setBeautyApplied lets the owner correct the state later
        // if applying it fails.
        cameraOverlayBeautyBtn.setOnClickAction(actionHandler) {
            beautyApplied = !beautyApplied
            updateControls()
            actionCallback?.onBeautyChanged(beautyApplied)
        }

        cameraOverlayColorEffectsBtn.setOnClickAction(actionHandler) {
            updateControls()
            actionCallback?.onColorEffectsClick()
        }

        cameraOverlayNextBtn.setOnClickAction(actionHandler) {
            actionCallback?.onNextClick()
        }

        cameraOverlayDeleteLastBtn.setOnClickAction(actionHandler) {
            actionCallback?.onDeleteLastClick()
        }

        cameraOverlayMasksBtn.setOnClickAction(actionHandler) {
            actionCallback?.onMasksClick()
        }

        cameraOverlayCloseView.setOnClickAction(actionHandler) {
            actionCallback?.onClose()
        }

        cameraOverlayGalleryImageView.setOnClickAction(actionHandler) {
            actionCallback?.onGalleryOpen(ItemMode.NORMAL)
        }

        cameraOverlaySpeedBtn.setOnClickAction(actionHandler) {
            updateControls()
            actionCallback?.onSpeedClick()
        }

        // The config and debug buttons share one viewer panel and differ only in the text they
        // copy into it; its close button just hides the panel.
        cameraOverlayViewConfigBtn.setOnClickAction(actionHandler) {
            cameraConfigViewerText.text = configText
            cameraConfigViewerParentView.visibility = View.VISIBLE
        }

        cameraOverlayDebugBtn.setOnClickAction(actionHandler) {
            cameraConfigViewerText.text = cameraInfoText
            cameraConfigViewerParentView.visibility = View.VISIBLE
        }

        cameraConfigViewerCloseView.setOnClickAction(actionHandler) {
            cameraConfigViewerParentView.visibility = View.GONE
        }

        cameraOverlayTimerBtn.setOnClickAction(actionHandler) {
            actionCallback?.onTimerClick(cameraOverlayTimerBtn)
        }

        cameraOverlayPipBtn.setOnClickAction(actionHandler) {
            actionCallback?.onPipClick()
        }
    }

    /**
     * Runs the subclass hook first and then resets the button state for the mode: 1 sets the video
     * state to Idle, 2 sets the photo state to Idle, and any other value throws.
     */
    private fun applyCameraMode() {
        onCameraModeChanged()
        when (cameraMode) {
            1 -> setPlayButtonVideoState(RecordingState.Idle)
            2 -> setPlayButtonPhotoState(RecordingAction.Idle)
            else -> throw IllegalArgumentException("Unknown mode")
        }
    }

    /**
     * In video mode the same tap starts or stops: it starts only when neither recording nor photo
     * capturing is active, with progress reset to 0 first, and otherwise requests a stop. Modes
     * other than 1 and 2 do nothing.
     */
    private fun onRecordTap() {
        when (cameraMode) {
            1 -> if (!recording && !photoCapturing) {
                videoRecordingProgress = 0
                tryStartVideoRecording()
            } else {
                tryStopVideoRecording()
            }
            2 -> tryTakePhoto()
        }
    }

    /**
     * Each two-entry icon array holds the normal icon first and the active icon second, and it is
     * indexed by the matching flag through toInt. The arrays and musicIconPosition come from
     * initFromAttributes, so this cannot run before that call.
     */
    private fun updateControls() {
        musicIconView.setImageResource(musicResourcesArray[(musicTrackName != null).toInt()])
        setMusicEnabled(canChangeMusic())
        musicIconView.isActivated = musicTrackName != null
        cameraOverlayBeautyBtn.setImageResource(beautyResourcesArray[beautyApplied.toInt()])
        cameraOverlayBeautyBtn.isActivated = beautyApplied
        cameraOverlayFlashlightBtn.setImageResource(flashLightResourcesArray[flashlightEnabled.toInt()])
        cameraOverlayFlashlightBtn.isActivated = flashlightEnabled
        cameraOverlayPipBtn.setImageResource(pipResourcesArray[pipEnabled.toInt()])
        cameraOverlayPipBtn.isActivated = pipEnabled
        cameraOverlayMasksBtn.setImageResource(maskResourcesArray[maskApplied.toInt()])
        cameraOverlayMasksBtn.isActivated = maskApplied
        cameraOverlaySwitchBtn.setImageResource(switchResourcesArray[cameraSwitched.toInt()])
        cameraOverlayColorEffectsBtn.setImageResource(colorEffectResourcesArray[colorEffectApplied.toInt()])
        cameraOverlayColorEffectsBtn.isActivated = colorEffectApplied
        // The timer icon comes from the TimerState itself and is marked active for any non-zero
        // duration; with no timer, both are left as they were.
        timerState?.let { timer ->
            cameraOverlayTimerBtn.setImageResource(timer.iconResId)
            cameraOverlayTimerBtn.isActivated = timer.durationMs != 0L
        }
        cameraOverlayMuteMicBtn.setImageResource(muteMicResourcesArray[muteMicEnabled.toInt()])
        cameraOverlayMuteMicBtn.isActivated = muteMicEnabled
        cameraOverlayNextBtn.isActivated = actionCallback?.isNextEnabled() ?: false

        // onControlsUpdated is not called while the speed picker is open, so the subclass does not
        // relayout the controls underneath the picker.
        if (state != EditorMode.SPEED_OPTIONS_OPEN) {
            onControlsUpdated()
        }
    }

    /**
     * The only place that asks the callback to begin recording, reached either directly from
     * tryStartVideoRecording or after a countdown ends.
     */
    private fun notifyRecordingStarted() {
        actionCallback?.startRecording()
    }

    /**
     * Does nothing unless a capture is active. photoCapturing is cleared last, so
     * onPhotoCapturingFinished still sees isPhotoCapturing() as true.
     */
    private fun finishPhotoCapturing() {
        if (!photoCapturing) {
            return
        }
        setPlayButtonPhotoState(RecordingAction.Idle)
        restoreTranslatedViews()
        onPhotoCapturingFinished()
        photoCapturing = false
    }

    /**
     * Hides whichever music button musicIconView does not return, so only one music control is
     * ever visible.
     */
    private fun hideUnusedMusicIcon() {
        val unusedMusicBtn = when (musicIconPosition) {
            MusicIconPosition.TOP -> cameraOverlayMusicBottomBtn
            MusicIconPosition.LEFT -> cameraOverlayMusicTopBtn
        }
        unusedMusicBtn.visibility = View.GONE
    }

    private fun showPhotoCapturing() {
        setPlayButtonPhotoState(RecordingAction.Capturing)
    }

    /**
     * Builds the list on the first call only, so it includes the optional buttons whose capability
     * flags are set at that moment. The speed button is added only when PiP is unsupported, as the
     * two appear to share a slot.
     */
    private fun setViewsToHideVisible(visible: Boolean) {
        if (!this::viewsToHideOnBackgroundMaskSelected.isInitialized) {
            val views = mutableListOf<View>(cameraOverlayRecordButtonContainer)
            if (supportsTimer) {
                views.add(cameraOverlayTimerBtn)
            }
            if (supportsMuteMic) {
                views.add(cameraOverlayMuteMicBtn)
            }
            if (supportsMasks) {
                views.add(cameraOverlayMasksBtn)
            }
            if (supportsBeautification) {
                views.add(cameraOverlayBeautyBtn)
            }
            if (supportsColorEffects) {
                views.add(cameraOverlayColorEffectsBtn)
            }
            if (supportsSpeedRecording && !supportsPip) {
                views.add(cameraOverlaySpeedBtn)
            }
            if (supportsPip) {
                views.add(cameraOverlayPipBtn)
            }
            if (supportsExternalMusic) {
                views.add(musicIconView)
            }
            viewsToHideOnBackgroundMaskSelected = views
        }
        viewsToHideOnBackgroundMaskSelected.forEach { view ->
            view.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * A countdown calls this with fromTimer true: the capture flag and subclass hook run now,
     * while the Capturing state waits for the countdown to end.
     */
    private fun onPhotoCapturingStart(fromTimer: Boolean = false) {
        photoCapturing = true
        if (!fromTimer) {
            showPhotoCapturing()
        }
        onPhotoCapturingStarted()
    }

    /**
     * Only sets the flag and runs the subclass hook; the recorder start and button state are
     * handled by the caller.
     */
    private fun startVideoRecordingUi() {
        recording = true
        onVideoRecordingStarted()
    }

    /**
     * Cancelling the timer here also ends a countdown that had not yet started the recorder.
     * Moving the button to Finished is all this does; the recorder is told to stop from the
     * presenter's state callback registered in setRecordingAnimationProvider.
     */
    private fun finishVideoRecording() {
        timerAnimationProvider?.cancel()
        recording = false
        setPlayButtonVideoState(RecordingState.Finished)
    }

    /**
     * Both close buttons, the main one and the config viewer's, always share the same icon.
     */
    private fun setCloseImageResource(@DrawableRes imageRes: Int) {
        cameraOverlayCloseView.setImageResource(imageRes)
        cameraConfigViewerCloseView.setImageResource(imageRes)
    }

    /**
     * A disabled music button stays visible at half alpha rather than being hidden.
     */
    private fun setMusicEnabled(enabled: Boolean) {
        val iconView: LinearLayout = musicIconView
        iconView.isEnabled = enabled
        iconView.alpha = if (enabled) 1.0f else 0.5f
    }

    private fun setPlayButtonPhotoState(action: RecordingAction) {
        photoCapturingState = action
    }

    /**
     * All video button-state changes pass through here so the presenter sees each one.
     */
    private fun setPlayButtonVideoState(recordingState: RecordingState) {
        videoRecordingState = recordingState
    }

    /**
     * The timeline is shown only when the caller asks for it and timelineVisible is also true.
     */
    private fun setTimelineVisibility(visible: Boolean) {
        cameraOverlayTimeLineRecorderView.visibility =
            if (visible && timelineVisible) View.VISIBLE else View.GONE
    }

    private fun proceedIfSingleRecord() {
        if (!supportsMultiRecords) {
            actionCallback?.onNextClick()
        }
    }

    /**
     * Bottom anchoring pins the timeline to the parent's bottom and puts the close button at the
     * parent's top. Top anchoring pins the timeline to the parent's top and moves the close button
     * below it so the two don't overlap.
     */
    private fun applyTimelineAnchor(anchor: TimelineAnchor) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(this)
        val timelineId = cameraOverlayTimeLineRecorderView.id
        when (anchor) {
            TimelineAnchor.PARENT_BOTTOM -> {
                constraintSet.connect(timelineId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                constraintSet.connect(timelineId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                constraintSet.connect(timelineId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                // The opposite edge is cleared so an earlier top link can't stretch the timeline
                // between both edges; the top branch clears the bottom for the same reason.
                constraintSet.clear(timelineId, ConstraintSet.TOP)
                constraintSet.connect(
                    cameraOverlayCloseView.id, ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID, ConstraintSet.TOP
                )
            }
            TimelineAnchor.PARENT_TOP -> {
                constraintSet.connect(timelineId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                constraintSet.connect(timelineId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                constraintSet.connect(timelineId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                constraintSet.clear(timelineId, ConstraintSet.BOTTOM)
                constraintSet.connect(
                    cameraOverlayCloseView.id, ConstraintSet.TOP,
                    timelineId, ConstraintSet.BOTTOM
                )
            }
        }
        constraintSet.applyTo(this)
    }

    /**
     * Without a timer state this does nothing. forVideo is set on the shared listener before
     * start, so the callbacks for this countdown take the right branch.
     */
    private fun startTimerCountdown(forVideo: Boolean) {
        val timer = timerState ?: return
        cameraOverlayTimerContainer.visibility = View.VISIBLE
        val listener = timerAnimationListener
        listener.setForVideo(forVideo)
        timerAnimationProvider?.play(listener)
        timerAnimationProvider?.setState(timer)
    }

    /**
     * Requires the callback to allow photos and the photo state to be idle; with no callback,
     * nothing happens.
     */
    private fun tryTakePhoto() {
        if (actionCallback?.canTakePhoto() == true && photoCapturingState == RecordingAction.Idle) {
            val timer = timerState
            if (timer != null && timer.isActive()) {
                startTimerCountdown(false)
            } else {
                onPhotoCapturingStart()
            }
        }
    }

    /**
     * Starting requires a prepared recorder, no deferred duration update and an idle button.
     * Without a countdown, the order is: UI flag and hook, recorder start, then the Progress state
     * with the recorded and maximum durations.
     */
    private fun tryStartVideoRecording() {
        if (actionCallback?.recorderState() == RecorderState.PREPARED &&
            !pendingDurationsUpdate &&
            videoRecordingState == RecordingState.Idle
        ) {
            val timer = timerState
            if (timer != null && timer.isActive()) {
                startTimerCountdown(true)
            } else {
                startVideoRecordingUi()
                notifyRecordingStarted()
                setPlayButtonVideoState(
                    RecordingState.Progress(
                        actionCallback?.recordedDuration() ?: 0L,
                        actionCallback?.maxRecordingDuration() ?: 0L
                    )
                )
            }
        }
    }

    /**
     * Example: a press at 5000 ms and a check at 5300 ms gives 300 ≤ 300, so this is a quick tap;
     * a check at 5301 ms is not.
     */
    private fun isQuickTap(): Boolean {
        val touchDownTime = lastTouchDownTime
        return touchDownTime != -1L && System.currentTimeMillis() - lastTouchDownTime <= 300L
    }

    fun stopTimeline() {
        cameraOverlayTimeLineRecorderView.removeLastEntry()
    }

    /**
     * Called by the owner once the photo exists: it ends the capture state, restores shifted views
     * and refreshes the icons.
     */
    fun onPhotoCaptured() {
        finishPhotoCapturing()
        updateControls()
    }

    /**
     * Does nothing unless the recording animation finished shifting the views. With a 24 px shift,
     * the record button goes back from 24 to 0 and the close button from -24 to 0, and their alpha
     * is reset to 1. The timeline fades back only in video mode.
     */
    fun restoreTranslatedViews() {
        if (viewsShifted) {
            for (view in bottomViewsToTranslate) {
                view.translationY = view.translationY - yShiftAnimationSize
            }
            for (view in topViewsToTranslate) {
                view.translationY = view.translationY + yShiftAnimationSize
            }
            (bottomViewsToTranslate + topViewsToTranslate).forEach { view ->
                view.alpha = 1.0f
            }
            if (cameraMode == 1) {
                cameraOverlayTimeLineRecorderView.alpha = 1.0f
            }
            viewsShifted = false
        }
    }

    /**
     * The minimum duration (0 with no callback) is passed along with the progress, presumably so
     * the timeline can mark it.
     */
    fun updateTimelineProgress(duration: Long) {
        cameraOverlayTimeLineRecorderView.startEntry(
            duration,
            actionCallback?.minRecordingDuration() ?: 0L
        )
    }

    /**
     * The threshold is 1000 / 30 using Long division, which is 33, so exposures of 33 ms or more
     * turn magenta and shorter ones stay yellow.
     */
    fun showExposureInfo(iso: Int, exposureMs: Int) {
        cameraOverlayExposureInfo.text = "Iso=" + iso + "  " + exposureMs + "ms"
        // Highlight exposures longer than one frame at 30 fps
        val textColor = if (exposureMs >= TimeUnit.SECONDS.toMillis(1L) / 30) Color.MAGENTA else Color.YELLOW
        cameraOverlayExposureInfo.setTextColor(textColor)
    }

    /**
     * FRONT turns the icon to -180 degrees and BACK back to 0 over 400 ms; any other facing
     * returns before anything is animated.
     */
    fun rotateSwitchButton(facing: CameraFacing) {
        val animator = cameraOverlaySwitchBtn.imageView.animate()
        val rotation = when (facing) {
            CameraFacing.FRONT -> -180.0f
            CameraFacing.BACK -> 0.0f
            else -> return
        }
        animator.rotation(rotation)
        animator.setDuration(400L)
    }

    fun clearEffectSelection() {
        effectsAdapter.clearItems()
    }

    /**
     * Waits for layout so the gallery view has a position. The popup's right edge is aligned with
     * the gallery view's right edge, and the popup sits above the view, lifted by the offset. For
     * a gallery at x=300, 60 px wide, and a 200 px popup, popupX = 300 - 200 + 60 = 160.
     */
    fun showDraftsHint() {
        doOnLayout {
            val popup = context.createTextPopup(
                LayoutIds.drafts_popup,
                context.getString(StringIds.drafts_popup_hint)
            )
            val popupX = cameraOverlayGalleryImageView.x.toInt() - popup.contentView.measuredWidth +
                cameraOverlayGalleryImageView.width
            val popupY = cameraOverlayGalleryImageView.y.toInt() - popup.contentView.measuredHeight
            popup.showAtLocation(
                this,
                Gravity.NO_GRAVITY,
                popupX,
                popupY - context.resources.getDimensionPixelSize(CommonDimenIds.popup_vertical_offset)
            )
            popupWindow?.dismiss()
            popupWindow = popup
        }
    }

    fun pauseTimeline() {
        cameraOverlayTimeLineRecorderView.highlightLastEntry()
    }

    /**
     * The scroll runs only after the adapter has committed the new list, and only once the
     * lifecycle is at least CREATED, so it targets the new item positions.
     */
    fun submitEffects(newEffects: List<CheckableArEffect>, forceScroll: Boolean) {
        effectsAdapter.submitList(newEffects) {
            doOnLifecycleState(Lifecycle.State.CREATED) {
                scrollToCheckedEffect(newEffects, forceScroll)
            }
        }
    }

    fun resumeTimeline() {
        cameraOverlayTimeLineRecorderView.resetLastEntryColor()
    }

    /**
     * The background is cleared so that the placeholder isn't drawn on top of the preview frame
     * that showGalleryPreview sets.
     */
    fun showGalleryPlaceholder() {
        val galleryView = cameraOverlayGalleryImageView
        galleryView.background = null
        galleryView.setImageResource(galleryPlaceholderRes)
        galleryView.setDescription(StringIds.control_description_gallery)
    }

    /**
     * The corner radius from attributes is passed to the loader as an Int, so any fraction is
     * dropped.
     */
    fun showGalleryPreview(fileUri: Uri) {
        val galleryView = cameraOverlayGalleryImageView
        galleryView.setBackgroundResource(galleryBackgroundRes)
        imageLoader?.loadImage(galleryView, fileUri, cornerRadius = galleryCornerRadius.toInt())
        galleryView.setDescription(StringIds.control_description_last_media)
    }

    /**
     * Called on every showBackgroundEffectContainer call with the inflated stub, not only the
     * first.
     */
    abstract fun setupBackgroundEffectContainer(container: ViewGroup)

    /**
     * Subclasses extend this for the open and closed picker; the base version swaps the close icon
     * between the panel-close and regular icons.
     */
    open fun showSpeedOptions(show: Boolean) {
        onSpeedOptionsShown(show)
        setCloseImageResource(if (show) closePanelIconRes else closeIconRes)
    }

    /**
     * Must run after the views are assigned and before setActionPerIntervalHandler, since it
     * initializes musicIconPosition and the icon arrays that the click binding and updateControls
     * read. Missing icon attributes fall back to the placeholder drawable.
     */
    fun initFromAttributes(attrs: AttributeSet?) {
        clipChildren = false
        val array = context.obtainStyledAttributes(attrs, StyleableIds.CameraOverlayView)
        val fallbackIcon = DrawableIds.icon_placeholder
        maskResourcesArray = intArrayOf(
            array.getResourceId(StyleableIds.CameraOverlayView_maskIcon, fallbackIcon),
            array.getResourceId(StyleableIds.CameraOverlayView_maskActiveIcon, fallbackIcon)
        )
        val iconSize = context.getStyledDimension(
            AttrIds.cameraOverlayStyle,
            AttrIds.iconSize,
            context.resources.getDimensionPixelSize(DimenIds.default_icon_size)
        )
        val sideMargin = context.resources.getDimensionPixelSize(DimenIds.side_icons_margin)
        // The guidelines are placed at the icon center: for a 16 px margin and a 48 px icon, both
        // guidelines sit 16 + 24 = 40 px from their edges.
        val guidelineOffset = sideMargin + iconSize / 2
        guidelineLeft.setGuidelineBegin(guidelineOffset)
        guidelineRight.setGuidelineEnd(guidelineOffset)
        applyIconsAlignment(
            TitledImageView.DescriptionPosition.fromId(
                context.getStyledInt(
                    AttrIds.cameraOverlayStyle,
                    AttrIds.descriptionPosition,
                    TitledImageView.DescriptionPosition.NONE.id
                )
            )
        )
        // TimelineAnchor.fromId throws for any stored value other than 0 or 1, so the attribute
        // must hold one of those.
        val timelineAnchor = TimelineAnchor.fromId(
            array.getInt(StyleableIds.CameraOverlayView_timelinePosition, TimelineAnchor.PARENT_BOTTOM.id)
        )
        timelineTopVisible = timelineAnchor == TimelineAnchor.PARENT_TOP
        applyTimelineAnchor(timelineAnchor)
        beautyResourcesArray = intArrayOf(
            array.getResourceId(StyleableIds.CameraOverlayView_beautyIcon, fallbackIcon),
            array.getResourceId(StyleableIds.CameraOverlayView_beautyActiveIcon, fallbackIcon)
        )
        flashLightResourcesArray = intArrayOf(
            array.getResourceId(StyleableIds.CameraOverlayView_flashlightIcon, fallbackIcon),
            array.getResourceId(StyleableIds.CameraOverlayView_flashlightActiveIcon, fallbackIcon)
        )
        pipResourcesArray = intArrayOf(
            array.getResourceId(StyleableIds.CameraOverlayView_pipIcon, fallbackIcon),
            array.getResourceId(StyleableIds.CameraOverlayView_pipActiveIcon, fallbackIcon)
        )
        musicResourcesArray = intArrayOf(
            array.getResourceId(StyleableIds.CameraOverlayView_musicIcon, fallbackIcon),
            array.getResourceId(StyleableIds.CameraOverlayView_musicActiveIcon, fallbackIcon)
        )
        switchResourcesArray = intArrayOf(
            array.getResourceId(StyleableIds.CameraOverlayView_switchIcon, fallbackIcon),
            array.getResourceId(StyleableIds.CameraOverlayView_switchActiveIcon, fallbackIcon)
        )
        colorEffectResourcesArray = intArrayOf(
            array.getResourceId(StyleableIds.CameraOverlayView_colorEffectsIcon, fallbackIcon),
            array.getResourceId(StyleableIds.CameraOverlayView_colorEffectsActiveIcon, fallbackIcon)
        )
        muteMicResourcesArray = intArrayOf(
            array.getResourceId(StyleableIds.CameraOverlayView_muteMicIcon, fallbackIcon),
            array.getResourceId(StyleableIds.CameraOverlayView_muteMicActiveIcon, fallbackIcon)
        )
        // Only the X1 icon is shown at first (below); the other speed icons are used by
        // setRecordingSpeedIcon.
        speedIcons[CameraSpeed.X05] = array.getResourceId(StyleableIds.CameraOverlayView_speedX05Icon, fallbackIcon)
        speedIcons[CameraSpeed.X1] = array.getResourceId(StyleableIds.CameraOverlayView_speedX1Icon, fallbackIcon)
        speedIcons[CameraSpeed.X2] = array.getResourceId(StyleableIds.CameraOverlayView_speedX2Icon, fallbackIcon)
        speedIcons[CameraSpeed.X3] = array.getResourceId(StyleableIds.CameraOverlayView_speedX3Icon, fallbackIcon)
        closeIconRes = array.getResourceId(StyleableIds.CameraOverlayView_closeIcon, fallbackIcon)
        closePanelIconRes = array.getResourceId(StyleableIds.CameraOverlayView_closePanelIcon, fallbackIcon)
        setCloseImageResource(closeIconRes)
        deleteLastIconRes = array.getResourceId(StyleableIds.CameraOverlayView_deleteLastIcon, fallbackIcon)
        cameraOverlayDeleteLastBtn.setImageResource(deleteLastIconRes)
        galleryPlaceholderRes = array.getResourceId(StyleableIds.CameraOverlayView_galleryPlaceholderIcon, fallbackIcon)
        // These attributes default to 0 instead of the placeholder, and 0 means no background and
        // no corner rounding.
        galleryBackgroundRes = array.getResourceId(StyleableIds.CameraOverlayView_galleryBackground, 0)
        galleryCornerRadius = array.getDimension(StyleableIds.CameraOverlayView_galleryCornerRadius, 0.0f)
        val recordButtonBottomMargin =
            array.getDimensionPixelSize(StyleableIds.CameraOverlayView_recordButtonBottomMargin, 0)
        val recordButtonContainer = cameraOverlayRecordButtonContainer
        val params = recordButtonContainer.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, recordButtonBottomMargin)
        recordButtonContainer.layoutParams = params
        // A gradient view becomes visible only when its attribute names a resource; otherwise it
        // keeps its current visibility.
        val topGradientRes = array.getResourceId(StyleableIds.CameraOverlayView_topFadeGradient, 0)
        if (topGradientRes != 0) {
            cameraTopFadeGradient.setImageResource(topGradientRes)
            cameraTopFadeGradient.visibility = View.VISIBLE
        }
        val bottomGradientRes = array.getResourceId(StyleableIds.CameraOverlayView_bottomFadeGradient, 0)
        if (bottomGradientRes != 0) {
            cameraBottomFadeGradient.setImageResource(bottomGradientRes)
            cameraBottomFadeGradient.visibility = View.VISIBLE
        }
        // An unknown position id falls back to LEFT, and the button for the other position is
        // hidden right away.
        musicIconPosition = MusicIconPosition.fromPosId(
            array.getInt(StyleableIds.CameraOverlayView_musicIconPosition, MusicIconPosition.LEFT.posId)
        )
        hideUnusedMusicIcon()
        showTrackNameInDescription = array.getBoolean(StyleableIds.CameraOverlayView_showTrackNameAsDescription, false)
        cameraEffectsListContainerView.setBackgroundResource(
            array.getResourceId(StyleableIds.CameraOverlayView_effectsListBackground, 0)
        )
        cameraOverlaySpeedPickerParentView.setBackgroundResource(
            array.getResourceId(StyleableIds.CameraOverlayView_speedPickerBackground, 0)
        )
        switchCameraFlag = array.getBoolean(StyleableIds.CameraOverlayView_switchCameraFlag, true)
        // The TypedArray is recycled here, so every attribute must be read above this line.
        array.recycle()

        speedIcons[CameraSpeed.X1]?.let { icon ->
            cameraOverlaySpeedBtn.setImageResource(icon)
        }
        updateControls()

        // One text item is created per CameraSpeed with the speed stored as its tag; the change
        // callback casts the tag back to CameraSpeed, so items must keep that tag.
        val speedViews = CameraSpeed.values().map { speed ->
            val view = context.layoutInflater
                .inflate(LayoutIds.item_camera_speed, cameraOverlaySpeedPickerView, false) as TextView
            view.tag = speed
            view.setText(speed.textRes)
            view
        }
        cameraOverlaySpeedPickerView.setItems(speedViews)
        cameraOverlaySpeedPickerView.changeCallback = object : ItemPickerView.ChangeCallback {
            override fun onItemSelected(view: View) {
                actionCallback?.let { callback ->
                    callback.onSpeedSelected(view.tag as CameraSpeed)
                }
            }
        }

        val effectsRv = cameraEffectsRv
        effectsRv.layoutManager = LinearLayoutManager(effectsRv.context, LinearLayoutManager.HORIZONTAL, false)
        effectsRv.adapter = effectsAdapter
        // The item animator is removed so that checked-state updates in the list are not animated.
        effectsRv.itemAnimator = null
        // Applied last so that the subclass hook and the record button state see every value read
        // above.
        applyCameraMode()
    }

    abstract fun onSpeedOptionsShown(show: Boolean)

    abstract fun onCameraModeChanged()

    /**
     * Sets the timeline's maximum from the callback (0 without one) and resets the presenter's
     * button animation.
     */
    fun resetRecordingProgress() {
        cameraOverlayTimeLineRecorderView.addEntry(actionCallback?.maxRecordingDuration() ?: 0L)
        recordingAnimationProvider?.reset()
    }

    /**
     * Programmatic counterpart of a press: it sets the same delay and down time as a touch, but
     * runs the tap at once without the 300 ms wait, and only when both button states are idle.
     */
    fun performRecordTap() {
        if (videoRecordingState == RecordingState.Idle && photoCapturingState == RecordingAction.Idle) {
            actionHandler.setDelay(SystemClock.elapsedRealtime())
            lastTouchDownTime = System.currentTimeMillis()
            recordTapRunnable.run()
        }
    }

    abstract fun onControlsUpdated()

    protected fun canChangeMusic(): Boolean = videoDurations.isEmpty()

    protected fun isVideoDurationsEmpty(): Boolean = videoDurations.isEmpty()

    /**
     * Cancels an active countdown, ends any capture, and removes a pending tap so a held press
     * cannot start video afterwards.
     */
    fun cancelPhotoCapturing() {
        val timer = timerState
        if (timer != null && timer.isActive()) {
            timerAnimationProvider?.cancel()
        }
        finishPhotoCapturing()
        removeCallbacks(recordTapRunnable)
    }

    fun isPhotoCapturing(): Boolean = photoCapturing

    fun isRecording(): Boolean = recording

    /**
     * Cancels an active countdown and stops through tryStopVideoRecording, which still respects
     * the minimum duration by default.
     */
    fun cancelVideoRecording() {
        val timer = timerState
        if (timer != null && timer.isActive()) {
            timerAnimationProvider?.cancel()
        }
        tryStopVideoRecording()
        removeCallbacks(recordTapRunnable)
    }

    fun isVideoRecordingLimitReached(): Boolean = videoRecordingLimitReached

    protected fun isVideoMode(): Boolean = cameraMode == 1

    /**
     * Reading bgEffectContainer inflates the stub on the first call. Showing it hides the main
     * controls listed by setViewsToHideVisible, and the current gallery permission decides between
     * the thumbnail list and the permission request.
     */
    fun showBackgroundEffectContainer(show: Boolean) {
        bgEffectContainer.visibility = if (show) View.VISIBLE else View.GONE
        val container = bgEffectContainer as? ViewGroup
        if (container != null) {
            setupBackgroundEffectContainer(container)
        }
        setViewsToHideVisible(!show)
        if (show) {
            setupBackgroundMaskContainer(context.hasPermissions(storagePermissions))
        }
    }

    /**
     * Delegates the layout to the subclass for the current mode, then picks the close icon from
     * mainActionsShown.
     */
    fun restoreModeLayout() {
        applyModeLayout(cameraMode)
        setCloseImageResource(if (mainActionsShown) closeIconRes else closePanelIconRes)
    }

    /**
     * Checks run in a fixed order: nothing is done unless recording; a running countdown is
     * finished at once; a stop already scheduled is ignored; and a stop before the minimum is
     * delayed. For example, with a minimum of 3000 and progress of 1200, stopRecordingRunnable is
     * posted after stopDelay(1200), or after 3000 with no callback.
     */
    fun tryStopVideoRecording(respectMinDuration: Boolean = true) {
        if (!recording) {
            return
        }
        val minDuration = actionCallback?.minRecordingDuration() ?: 0L
        // During a countdown the recorder has not started yet, so this ends at once and skips the
        // minimum-duration wait.
        if (isVideoMode() && recording && timerAnimationProvider?.isPlaying() == true) {
            finishVideoRecording()
            return
        }
        if (stopScheduled) {
            return
        }
        if (respectMinDuration && videoRecordingProgress < minDuration) {
            // Keep recording until the minimal duration is reached
            stopScheduled = true
            removeCallbacks(stopRecordingRunnable)
            // The callback chooses the delay from the current progress; with no callback, the
            // whole minimum duration is used as the delay.
            val stopDelay = actionCallback?.stopDelay(videoRecordingProgress) ?: minDuration
            postDelayed(stopRecordingRunnable, stopDelay)
            return
        }
        if (!isVideoMode() || !recording) {
            return
        }
        finishVideoRecording()
    }

    fun clearTimeline() {
        cameraOverlayTimeLineRecorderView.removeAllEntries()
    }

    fun resetCloseIcon() {
        setCloseImageResource(closeIconRes)
    }

    abstract fun onPhotoCapturingStarted()

    abstract fun onPhotoCapturingFinished()

    abstract fun onVideoRecordingStarted()

    /**
     * Receives the limit flag stored by setVideoRecordingLimitReached when the presenter reports
     * that recording has finished.
     */
    abstract fun onRecordingStopBehaviour(limitReached: Boolean = false)

    /**
     * Dismissing the popup here keeps the hint from staying on screen after this view leaves its
     * window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        popupWindow?.dismiss()
    }

    /**
     * While a photo is capturing, touches go straight to the default handling. While the effects
     * or speed panel is open, a touch outside the panel's hit rectangle clicks the close button
     * and is consumed.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (photoCapturing) {
            return super.onTouchEvent(event)
        }
        val currentState = state
        if (currentState == EditorMode.TOGGLE_COLOR_EFFECTS || currentState == EditorMode.TOGGLE_MASKS) {
            cameraEffectsParentView.getHitRect(touchRect)
            if (!touchRect.contains(event.x.toInt(), event.y.toInt())) {
                cameraOverlayCloseView.performClick()
                return true
            }
        } else if (currentState == EditorMode.SPEED_OPTIONS_OPEN) {
            cameraOverlaySpeedPickerParentView.getHitRect(touchRect)
            if (!touchRect.contains(event.x.toInt(), event.y.toInt())) {
                cameraOverlayCloseView.performClick()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    abstract fun onRemainingTimeChanged(millis: Long)

    abstract fun applyModeLayout(mode: Int)

    /**
     * Progress is reset for the next clip. If the button is idle, single-record mode moves on at
     * once; otherwise the update is deferred until the presenter reports that recording has
     * finished. Until then, new starts and tap photos are refused.
     */
    fun onVideoDurationsChanged(newDurations: List<Long>) {
        videoRecordingProgress = 0
        cameraOverlayTimeLineRecorderView.setLastRecordDuration(newDurations.lastOrNull() ?: 0L)
        if (videoRecordingState == RecordingState.Idle) {
            proceedIfSingleRecord()
        } else {
            pendingDurationsUpdate = true
        }
    }

    /**
     * The only way to assign actionHandler, and it binds every click listener right after, so it
     * must be called once the attributes are applied.
     */
    fun setActionPerIntervalHandler(actionHandler: ViewActions) {
        this.actionHandler = actionHandler
        bindClickListeners()
    }

    /**
     * With an empty list, the empty text is shown instead of the list. After the adapter commits,
     * the list scrolls to the first checked thumb and reports that thumb as selected; nothing
     * happens if no thumb is checked at that point.
     */
    fun setBackgroundMaskThumbs(thumbs: List<ThumbItem>) {
        bgEffectGalleryListView.visibility = if (thumbs.isNotEmpty()) View.VISIBLE else View.GONE
        bgEffectEmptyTextView.visibility = if (thumbs.isNotEmpty()) View.GONE else View.VISIBLE
        bgEffectsAdapter.submitList(thumbs) {
            doOnLifecycleState(Lifecycle.State.CREATED) {
                val checkedThumb = thumbs.withIndex().firstOrNull { it.value.isSelected } ?: return@doOnLifecycleState
                bgEffectGalleryListView.scrollToPosition(checkedThumb.index)
                actionCallback?.onBackgroundSelected(checkedThumb.value.content)
            }
        }
    }

    fun setBeautyApplied(applied: Boolean) {
        beautyApplied = applied
        updateControls()
    }

    fun setCameraFps(fps: Int) {
        cameraOverlayCameraFpsView.text = "Camera fps: $fps"
    }

    fun setCameraInfoText(text: String) {
        cameraInfoText = text
    }

    internal fun setCheckedEffectActionCallback(actionCallback: EffectListAdapter.EffectClickListener) {
        effectsAdapter.clickListener = actionCallback
    }

    fun setColorEffectApplied(applied: Boolean) {
        colorEffectApplied = applied
        updateControls()
    }

    fun setConfigText(text: String) {
        configText = text
    }

    fun setDurationFormatter(durationFormatter: DurationFormatter2) {
        this.durationFormatter = durationFormatter
    }

    /**
     * Only updates the icons; an enabled flashlight stays enabled when allowed becomes false, but
     * it can no longer be toggled.
     */
    fun setFlashLightAllowed(allowed: Boolean) {
        flashlighAllowed = allowed
        updateControls()
    }

    /**
     * Requests are ignored while the flashlight is not allowed; otherwise the icons are refreshed
     * before the callback hears of the change.
     */
    fun setFlashLightEnabled(enabled: Boolean) {
        if (!flashlighAllowed) {
            return
        }
        flashlightEnabled = enabled
        updateControls()
        actionCallback?.onFlashlightChanged(enabled)
    }

    /**
     * The effects adapter receives the loader now. The background adapter gets it only when
     * bgEffectsAdapter builds one, so this should come before the gallery is shown.
     */
    internal fun setImageLoader(imageLoader: GlideImageLoader2) {
        this.imageLoader = imageLoader
        effectsAdapter.imageLoader = imageLoader
    }

    fun setMaskApplied(applied: Boolean) {
        maskApplied = applied
        updateControls()
    }

    fun setMuteMicEnabled(enabled: Boolean) {
        muteMicEnabled = enabled
        updateControls()
    }

    fun setPipEnabled(enabled: Boolean) {
        pipEnabled = enabled
        updateControls()
    }

    /**
     * Replaces any earlier record button view with the presenter's view and wires the presenter's
     * callbacks into this view's recording flow.
     */
    fun setRecordingAnimationProvider(recordingAnimationProvider: RecordingPresenter) {
        this.recordingAnimationProvider = recordingAnimationProvider
        val view = recordingAnimationProvider.createView(context)
        // Returning false means the touch is not consumed here, so the button view's own touch
        // handling still receives the event after handleRecordButtonTouch.
        view.setOnTouchListener { _, event ->
            handleRecordButtonTouch(event)
            false
        }
        cameraOverlayRecordButtonContainer.removeAllViews()
        cameraOverlayRecordButtonContainer.addView(view)
        recordingAnimationProvider.setOnAnimationFinished {
            recordButtonAnimating = false
        }
        // finished true returns the button to Idle, applies any deferred duration update and runs
        // the stop hook. finished false sets the timeline's minimum duration and is the only place
        // where the recorder is told to stop.
        recordingAnimationProvider.setOnStateChanged { finished ->
            if (finished) {
                setPlayButtonVideoState(RecordingState.Idle)
                if (pendingDurationsUpdate) {
                    proceedIfSingleRecord()
                    pendingDurationsUpdate = false
                }
                onRecordingStopBehaviour(isVideoRecordingLimitReached())
            } else {
                cameraOverlayTimeLineRecorderView.updateLastEntryDuration(actionCallback?.minRecordingDuration() ?: 0L)
                actionCallback?.stopRecording()
            }
        }
        // Over 100 ms, bottom views slide down and top views slide up by the shift, while those
        // views and the timeline fade to 0. viewsShifted becomes true only when the animation
        // ends, so a restore before that does nothing.
        recordingAnimationProvider.setOnRecordingAnimation {
            val bottomShift = yShiftAnimationSize
            val bottomAnimators = bottomViewsToTranslate.map { it.translationYAnimator(bottomShift) }.toTypedArray()
            val topShift = -yShiftAnimationSize
            val topAnimators = topViewsToTranslate.map { it.translationYAnimator(topShift) }.toTypedArray()
            (
                bottomAnimators + topAnimators +
                    (bottomViewsToTranslate + topViewsToTranslate).alphaAnimators(0.0f) +
                    cameraOverlayTimeLineRecorderView.alphaAnimator(0.0f)
                ).playTogether(duration = 100L, onEnd = { viewsShifted = true })
        }
    }

    /**
     * The speed button is marked active for any speed other than the default; a speed with no icon
     * entry leaves the button unchanged.
     */
    fun setRecordingSpeedIcon(cameraSpeed: CameraSpeed) {
        speedIcons[cameraSpeed]?.let { icon ->
            cameraOverlaySpeedBtn.setImageResource(icon)
            cameraOverlaySpeedBtn.isActivated = cameraSpeed != CameraSpeed.defaultSpeed()
        }
    }

    fun setRenderFps(fps: Int) {
        cameraOverlayRenderFpsView.text = "Render fps: $fps"
    }

    fun setSpeed(speed: CameraSpeed) {
        cameraOverlaySpeedPickerView.setSelectedByTag(speed)
    }

    fun setTimeLineDurationFormatter(durationFormatter: DurationFormatter2) {
        timelineDurationFormatter = durationFormatter
    }

    fun setTimeLineMode(timeLineMode: TimeLineRecorderView.TimeLineMode) {
        cameraOverlayTimeLineRecorderView.setTimeLineMode(timeLineMode)
    }

    fun setTimerActionProvider(timerActionProvider: TimerClickHandler) {
        this.timerActionProvider = timerActionProvider
    }

    /**
     * The countdown view is added to the timer container without removing earlier views, and then
     * the button state is reset for the current mode.
     */
    fun setTimerAnimationProvider(timerAnimationProvider: TimerAnimationProvider) {
        this.timerAnimationProvider = timerAnimationProvider
        val view = timerAnimationProvider.getAnimationView(context)
        cameraOverlayTimerContainer.addView(view)
        applyCameraMode()
    }

    /**
     * A null state removes the countdown for later presses, but updateControls keeps the last
     * timer icon in that case.
     */
    fun setTimerState(timerState: TimerState?) {
        this.timerState = timerState
        updateControls()
    }

    fun setTimerStateProvider(timerStateProvider: TimerStateProvider) {
        this.timerStateProvider = timerStateProvider
    }

    /**
     * The description is changed only when the attribute asks for the track name, and it falls
     * back to the generic music text when the name is null.
     */
    fun setTrackName(trackName: String?) {
        musicTrackName = trackName
        if (showTrackNameInDescription) {
            val description = musicTrackName ?: context.getString(StringIds.control_description_music)
            musicIconView.setDescription(description)
        }
        updateControls()
    }

    /**
     * The list is copied, so later changes to the caller's list do not affect it. The refresh
     * re-evaluates canChangeMusic, so music becomes locked once any duration is present.
     */
    fun setVideoDurations(newDurations: List<Long>) {
        videoDurations.clear()
        videoDurations.addAll(newDurations)
        updateControls()
    }

    fun setVideoRecordingLimitReached(limitReached: Boolean) {
        videoRecordingLimitReached = limitReached
    }

    /**
     * Also called by showBackgroundEffectContainer; the owner can call it again after a permission
     * result to switch between the two panel states.
     */
    fun setupBackgroundMaskContainer(hasGalleryPermission: Boolean) {
        if (hasGalleryPermission) {
            showBackgroundGallery()
        } else {
            showGalleryPermissionRequest()
        }
    }

    /**
     * Implemented by the owner of the overlay. The overlay calls it for user actions, asks it
     * whether recording or photos may start, and reads recording limits from it; when no callback
     * is set, each query falls back to 0 or false.
     */
    interface ActionCallback {
        /**
         * Called once the recording UI is committed, either directly or at the end of a countdown.
         */
        fun startRecording(): RecorderState

        fun canTakePhoto(): Boolean

        fun onSpeedClick()

        fun onNextClick()

        fun onBackgroundSelected(item: ContentItem)

        fun onColorEffectsClick()

        fun onFlashlightChanged(enabled: Boolean)

        fun onDeleteLastClick()

        fun onSettingsClick()

        fun onSpeedSelected(speed: CameraSpeed)

        fun onMuteMicChanged(muted: Boolean)

        fun onPipClick()

        /**
         * Called only from the presenter's state callback when it reports a non-finished state
         * change, after the timeline's minimum duration is set.
         */
        fun stopRecording(): RecorderState

        fun onRequestGalleryPermission(mode: ItemMode)

        fun isNextEnabled(): Boolean

        fun onBeautyChanged(applied: Boolean)

        /**
         * Recording starts only while this returns RecorderState.PREPARED.
         */
        fun recorderState(): RecorderState

        /**
         * Used as the threshold below which a stop is delayed, and as the fallback delay itself
         * when stopDelay can't be asked.
         */
        fun minRecordingDuration(): Long

        fun onClose()

        fun onBackgroundGalleryShown()

        fun recordedDuration(): Long

        /**
         * Receives the switchCameraFlag attribute as read, with no change made here.
         */
        fun onSwitchCamera(switchCameraFlag: Boolean)

        fun onTimerClick(view: TitledImageView)

        fun onBackgroundThumbClick(item: ContentItem)

        fun maxRecordingDuration(): Long

        /**
         * Gets the current progress and returns the delay in milliseconds before a stop requested
         * under the minimum duration takes effect.
         */
        fun stopDelay(progress: Int): Long

        fun onMusicClick()

        fun onRecordHoldEnded()

        fun onMasksClick()

        fun onGalleryOpen(mode: ItemMode)
    }

    /**
     * posId is the integer stored in the musicIconPosition attribute.
     */
    private enum class MusicIconPosition(val posId: Int) {
        LEFT(0),
        TOP(1);

        companion object {
            /**
             * Any id other than 0 or 1 falls back to LEFT instead of failing.
             */
            fun fromPosId(posId: Int): MusicIconPosition {
                return values().firstOrNull { it.posId == posId } ?: LEFT
            }
        }
    }

    /**
     * id is the integer stored in the timelinePosition attribute.
     */
    private enum class TimelineAnchor(val id: Int) {
        PARENT_BOTTOM(0),
        PARENT_TOP(1);

        companion object {
            /**
             * Unlike MusicIconPosition, there is no fallback: first throws NoSuchElementException
             * for an unknown id.
             */
            fun fromId(id: Int): TimelineAnchor {
                return values().first { it.id == id }
            }
        }
    }
}
