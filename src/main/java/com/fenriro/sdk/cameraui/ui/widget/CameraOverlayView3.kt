/*
 * Drives one camera-screen overlay layout. It inflates that layout, binds its views to fields
 * inherited from CameraOverlayView, and then switches view visibility as the capture mode,
 * recording state and effects panel change. onCameraModeChanged sets a baseline for the current
 * mode, and onSpeedOptionsShown, onControlsUpdated and updateGalleryNextVisibility
 * then refine it from the recorded clip durations. onVideoRecordingStarted saves the list of views
 * it fades out in visibleViewsToAnimateWhenRecording, and onRecordingStopBehaviour fades that same
 * list back in, so a start must come before its stop. applyModeLayout slides the effects panel
 * in or out and shifts bottom margins to match.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible

import com.fenriro.sdk.cameraui.R

import unnamed.EditorMode
import unnamed.AnimatorFactory.createAlphaAnimator as createFadeAnimator
import unnamed.createFadeAnimators
import unnamed.AnimatorFactory.createSlideInAnimator
import unnamed.AnimatorFactory.createSlideOutAnimator
import unnamed.getLayoutInflater
import unnamed.playAnimators

/**
 * Only fills in and drives views declared by CameraOverlayView, with no fields of its own, so
 * every inherited view field it uses must be assigned in init before any override runs.
 */
internal class CameraOverlayView3(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : CameraOverlayView(context, attr, defStyle) {

    init {
        // Passing this as the root attaches the inflated layout to this view and returns this
        // view, so every findViewById below searches the whole overlay.
        val rootView = context.getLayoutInflater().inflate(R.layout.camera_overlay_view_3, this)
        guidelineLeft = rootView.findViewById(R.id.guidelineLeft)
        guidelineRight = rootView.findViewById(R.id.guidelineRight)

        cameraOverlayTimeLineRecorderView = rootView.findViewById(R.id.cameraOverlayTimeLineRecorderView)
        cameraOverlayEffectBgStub = rootView.findViewById(R.id.cameraOverlayEffectBgStub)

        cameraOverlayMusicTopBtn = rootView.findViewById(R.id.cameraOverlayMusicTopBtn)

        cameraOverlayMusicBottomBtn = rootView.findViewById(R.id.cameraOverlayMusicBottomBtn)

        cameraOverlayCloseView = rootView.findViewById(R.id.cameraOverlayCloseView)
        cameraOverlayTopRightIconsContainer = rootView.findViewById(R.id.cameraOverlayTopRightIconsContainer)
        cameraOverlayLeftBottomIconsContainer = rootView.findViewById(R.id.cameraOverlayLeftBottomIconsContainer)
        cameraOverlayGalleryImageView = rootView.findViewById(R.id.cameraOverlayGalleryImageView)
        cameraOverlayNextBtn = rootView.findViewById(R.id.cameraOverlayNextBtn)
        cameraOverlayMuteMicBtn = rootView.findViewById(R.id.cameraOverlayMuteMicBtn)
        cameraOverlayPipBtn = rootView.findViewById(R.id.cameraOverlayPipBtn)
        cameraOverlayRecordButtonContainer = rootView.findViewById(R.id.cameraOverlayRecordButtonContainer)

        cameraOverlayTimerContainer = rootView.findViewById(R.id.cameraOverlayTimerContainer)

        cameraEffectsLabel = rootView.findViewById(R.id.cameraEffectsLabel)
        cameraOverlayDeleteLastBtn = rootView.findViewById(R.id.cameraOverlayDeleteLastBtn)

        cameraTopFadeGradient = rootView.findViewById(R.id.cameraTopFadeGradient)
        cameraBottomFadeGradient = rootView.findViewById(R.id.cameraBottomFadeGradient)

        cameraEffectsListContainerView = rootView.findViewById(R.id.cameraEffectsListContainerView)
        cameraOverlaySpeedPickerParentView = rootView.findViewById(R.id.cameraOverlaySpeedPickerParentView)
        cameraOverlaySpeedBtn = rootView.findViewById(R.id.cameraOverlaySpeedBtn)
        cameraOverlaySpeedPickerView = rootView.findViewById(R.id.cameraOverlaySpeedPickerView)
        cameraEffectsRv = rootView.findViewById(R.id.cameraEffectsRv)
        cameraEffectsParentView = rootView.findViewById(R.id.cameraEffectsParentView)
        cameraOverlaySwitchBtn = rootView.findViewById(R.id.cameraOverlaySwitchBtn)
        cameraOverlayFlashlightBtn = rootView.findViewById(R.id.cameraOverlayFlashlightBtn)
        cameraOverlayBeautyBtn = rootView.findViewById(R.id.cameraOverlayBeautyBtn)
        cameraOverlayColorEffectsBtn = rootView.findViewById(R.id.cameraOverlayColorEffectsBtn)
        cameraOverlayMasksBtn = rootView.findViewById(R.id.cameraOverlayMasksBtn)
        cameraOverlayViewConfigBtn = rootView.findViewById(R.id.cameraOverlayViewConfigBtn)
        cameraOverlayDebugBtn = rootView.findViewById(R.id.cameraOverlayDebugBtn)
        cameraOverlayTimerBtn = rootView.findViewById(R.id.cameraOverlayTimerBtn)
        cameraConfigViewerCloseView = rootView.findViewById(R.id.cameraConfigViewerCloseView)
        cameraOverlayCameraFpsView = rootView.findViewById(R.id.cameraOverlayCameraFpsView)
        cameraOverlayRenderFpsView = rootView.findViewById(R.id.cameraOverlayRenderFpsView)
        cameraOverlayExposureInfo = rootView.findViewById(R.id.cameraOverlayExposureInfo)
        cameraConfigViewerText = rootView.findViewById(R.id.cameraConfigViewerText)
        cameraConfigViewerParentView = rootView.findViewById(R.id.cameraConfigViewerParentView)
        cameraOverlayRemainingTime = rootView.findViewById(R.id.cameraOverlayRemainingTime)

        // Called last, so every view field above is already assigned when attributes are applied.
        initFromAttributes(attr)
    }

    /**
     * Recomputes the margin from a fixed base on each frame instead of adding to the current
     * margin; for example, a base of 40 and an animated value of 120 give 160. Reassigning
     * layoutParams is what makes the view lay out again with the new margin.
     */
    private fun animateBottomMargin(targetView: View, defaultBottomMargin: Int, valueAnimator: ValueAnimator) {
        targetView.layoutParams = (targetView.layoutParams as ViewGroup.MarginLayoutParams).apply {
            bottomMargin = defaultBottomMargin + valueAnimator.animatedValue as Int
        }
    }

    /**
     * Picks the extra views to fade during recording: the effects panel when the masks or color
     * effects mode is active, otherwise the timeline only when it sits at the bottom. The
     * delete-last button is added only when multi-recording is supported and at least one clip
     * exists.
     */
    private fun collectAnimatedViews(): MutableList<View> {
        val viewsToAnimate = mutableListOf<View>()
        if (state == EditorMode.TOGGLE_MASKS || state == EditorMode.TOGGLE_COLOR_EFFECTS) {
            viewsToAnimate.add(cameraEffectsParentView)
        } else if (timelineVisible && !timelineTopVisible) {
            viewsToAnimate.add(cameraOverlayTimeLineRecorderView)
        }

        if (supportsMultiRecords && !isVideoDurationsEmpty()) {
            viewsToAnimate.add(cameraOverlayDeleteLastBtn)
        }
        return viewsToAnimate
    }

    /**
     * Hide the "next" button when there are no video durations yet
     */
    private fun updateGalleryNextVisibility(isVideoDurationsEmpty: Boolean) {
        // Gallery and next are always set as an opposite pair, with GONE, so exactly one of them
        // takes space.
        if (isVideoDurationsEmpty) {
            cameraOverlayGalleryImageView.visibility = View.VISIBLE
            cameraOverlayNextBtn.visibility = View.GONE
        } else {
            cameraOverlayGalleryImageView.visibility = View.GONE
            cameraOverlayNextBtn.visibility = View.VISIBLE
        }
    }

    override fun setupBackgroundEffectContainer(bgEffectRoot: ViewGroup) {
        bgEffectGalleryListView =
            bgEffectRoot.findViewById(R.id.bgEffectGalleryListView)
        bgEffectEmptyTextView =
            bgEffectRoot.findViewById(R.id.bgEffectEmptyTextView)
        bgEffectGalleryPermissionBtn =
            bgEffectRoot.findViewById(R.id.bgEffectGalleryPermissionBtn)
        bgEffectHintView =
            bgEffectRoot.findViewById(R.id.bgEffectHintView)
        bgEffectOpenGalleryBtn =
            bgEffectRoot.findViewById(R.id.bgEffectOpenGalleryBtn)
    }

    override fun onSpeedOptionsShown(isRecordingInProgress: Boolean) {
        val isDurationsEmpty = isVideoDurationsEmpty()
        val galleryNextVisible = !isDurationsEmpty && supportsMultiRecords
        // A bottom timeline hides while recording and a top timeline stays shown; for example,
        // with timelineVisible true, timelineTopVisible false and recording true, the result is
        // false.
        val timelineShouldBeVisible = timelineVisible && (timelineTopVisible || !isRecordingInProgress)

        cameraOverlayTimeLineRecorderView.isVisible = timelineShouldBeVisible

        // Invisible rather than gone, so the view keeps its space
        cameraOverlayGalleryImageView.isInvisible = !(!isRecordingInProgress && isVideoDurationsEmpty() && isVideoMode())

        if (isRecordingInProgress) {
            cameraOverlayNextBtn.isVisible = false
        } else {
            cameraOverlayNextBtn.isVisible = galleryNextVisible
        }

        // Stays invisible, keeping its space, unless the overlay is idle and the next button would
        // be shown, which needs a recorded clip and multi-record support.
        cameraOverlayDeleteLastBtn.isInvisible = !(!isRecordingInProgress && galleryNextVisible)

        cameraOverlayRecordButtonContainer.isInvisible = isRecordingInProgress

        cameraOverlayBeautyBtn.isVisible = !isRecordingInProgress && supportsBeautification
        musicIconView.isVisible = !isRecordingInProgress && supportsExternalMusic

        cameraOverlayColorEffectsBtn.isVisible = !isRecordingInProgress && supportsColorEffects
        cameraOverlayMasksBtn.isVisible = !isRecordingInProgress && supportsMasks

        cameraOverlaySwitchBtn.isVisible = !isRecordingInProgress

        cameraOverlayFlashlightBtn.isVisible = !isRecordingInProgress && supportsFlashlight && flashlighAllowed

        cameraOverlayTimerBtn.isVisible = !isRecordingInProgress && supportsTimer

        // Speed and PiP buttons exclude each other: speed shows only when PiP is unsupported.
        cameraOverlaySpeedBtn.isVisible = !isRecordingInProgress && supportsSpeedRecording && isVideoMode() && !supportsPip
        cameraOverlayMuteMicBtn.isVisible = !isRecordingInProgress && supportsMuteMic

        cameraOverlayPipBtn.isVisible = !isRecordingInProgress && supportsPip

        // Unlike the buttons above, the speed picker parent is visible only while recording is in
        // progress.
        cameraOverlaySpeedPickerParentView.isInvisible = !isRecordingInProgress
    }

    /**
     * Sets visibility only from feature flags and video mode, ignoring recording state, so calling
     * onSpeedOptionsShown afterwards can override these values.
     */
    override fun onCameraModeChanged() {
        val isVideoMode = isVideoMode()

        // Hide toggles with disabled features
        cameraOverlayViewConfigBtn.isVisible = supportsConfigView
        cameraOverlaySpeedBtn.isVisible = supportsSpeedRecording && isVideoMode && !supportsPip
        musicIconView.isVisible = supportsExternalMusic && isVideoMode
        cameraOverlayMuteMicBtn.isVisible = supportsMuteMic
        cameraOverlayPipBtn.isVisible = supportsPip

        cameraOverlayCameraFpsView.isVisible = supportsInfoAndPerformanceViews
        cameraOverlayRenderFpsView.isVisible = supportsInfoAndPerformanceViews
        cameraOverlayDebugBtn.isVisible = supportsInfoAndPerformanceViews
        cameraOverlayExposureInfo.isVisible = supportsInfoAndPerformanceViews

        // Show / hide panels depending on current mode
        cameraOverlayGalleryImageView.isVisible = isVideoMode
        cameraOverlayTimerBtn.isVisible = isVideoMode && supportsTimer
        cameraOverlayFlashlightBtn.isVisible = flashlighAllowed && supportsFlashlight
        // Outside video mode the timeline stays visible only when it is placed at the top.
        cameraOverlayTimeLineRecorderView.isVisible = timelineVisible && (timelineTopVisible || isVideoMode)

        cameraOverlayBeautyBtn.isVisible = supportsBeautification
        cameraOverlayMasksBtn.isVisible = supportsMasks
        cameraOverlayColorEffectsBtn.isVisible = supportsColorEffects
    }

    /**
     * Uses GONE for the delete button, while onSpeedOptionsShown uses INVISIBLE, so the
     * layout can shift depending on which of the two ran last.
     */
    override fun onControlsUpdated() {
        cameraOverlayDeleteLastBtn.isVisible = !isVideoDurationsEmpty() && supportsMultiRecords
        cameraOverlayFlashlightBtn.isVisible = flashlighAllowed && supportsFlashlight
        updateGalleryNextVisibility(isVideoDurationsEmpty())
    }

    override fun onPhotoCapturingStarted() {
        onVideoRecordingStarted()
    }

    override fun onPhotoCapturingFinished() {
        // Passes false, so the action view after recording is chosen only from whether clips
        // exist.
        onRecordingStopBehaviour(false)
    }

    override fun onVideoRecordingStarted() {
        if (timelineTopVisible) {
            cameraOverlayRemainingTime.isVisible = true
        }
        // Saves the fixed list plus the views for the current state; onRecordingStopBehaviour
        // restores exactly this saved list.
        visibleViewsToAnimateWhenRecording = viewsToAnimateWhenRecording + collectAnimatedViews()

        if (supportsExternalMusic) {
            // The music icon fades to alpha 0 over 250 ms and is then made invisible, so it keeps
            // its layout space.
            createFadeAnimator(musicIconView, 0.0f).also { fadeAnimator ->
                arrayOf(fadeAnimator).playAnimators(
                    250,
                    {},
                    {
                        musicIconView.isInvisible = true
                    },
                    0,
                    {}
                )
            }
        }

        // The list is held in a local, so the end callback hides the same views even if the field
        // is reassigned before the fade ends.
        val viewsToHide = visibleViewsToAnimateWhenRecording
        viewsToHide
            .createFadeAnimators(0.0f)
            .playAnimators(
                onEnd = {
                    viewsToHide.forEach {
                        // GONE after the fade takes the views out of layout as well as hiding
                        // them.
                        it.isGone = true
                    }
                }
            )
    }

    override fun onRecordingStopBehaviour(isSkipped: Boolean) {
        if (timelineTopVisible) {
            cameraOverlayRemainingTime.isGone = true
        }

        if (supportsExternalMusic) {
            // Fades back only to alpha 0.5, not full opacity, and makes the icon visible at the
            // start so the fade can be seen.
            createFadeAnimator(musicIconView, 0.5f).also { alpha ->
                arrayOf(alpha).playAnimators(
                    250,
                    {
                        musicIconView.isVisible = true
                    },
                    {},
                    0,
                    {}
                )
            }
        }

        // For example, with isSkipped false and one recorded clip, the next button is chosen; with
        // no clips and no skip, the gallery is chosen.
        val targetActionView = if (isSkipped || !isVideoDurationsEmpty()) {
            cameraOverlayNextBtn
        } else {
            cameraOverlayGalleryImageView
        }

        // Works on a copy, so adding and removing views leaves the saved list unchanged.
        visibleViewsToAnimateWhenRecording.toMutableList().apply {
            add(targetActionView)
            // The fade animators are built before onStart runs, so the removal below only affects
            // which views are set visible.
            createFadeAnimators(1.0f).playAnimators(
                onStart = {
                    remove(
                        if (!isSkipped && isVideoDurationsEmpty()) {
                            // The view removed here is always the one not chosen as the action
                            // view, so it is not set visible; removing a view that is not in the
                            // list does nothing.
                            cameraOverlayNextBtn
                        } else {
                            cameraOverlayGalleryImageView
                        }
                    )
                    forEach { it.isVisible = true }
                },
                onEnd = {
                    forEach { it.isVisible = true }
                }
            )
        }
    }

    override fun onRemainingTimeChanged(remainingTimeMs: Long) {
        if (timelineTopVisible) {
            // Only the top timeline shows remaining time; with a null formatter the text becomes
            // empty.
            cameraOverlayRemainingTime?.text = timelineDurationFormatter?.format(remainingTimeMs) ?: ""
        }
    }

    override fun applyModeLayout(newState: Int) {
        // newState affects only the timeline, which counts as visible when it is enabled and
        // either placed at the top or newState equals 1.
        val shouldTimelineVisible = timelineVisible && (timelineTopVisible || newState == 1)

        // The panel toggles from its current visibility rather than from newState: if it is
        // visible it slides out, otherwise it slides in.
        val isPanelVisible = cameraEffectsParentView.isVisible
        // Main actions count as shown exactly when the panel is about to be hidden.
        mainActionsShown = isPanelVisible
        updateGalleryNextVisibility(isVideoDurationsEmpty())

        // Positive when opening and negative when closing; for example, with a 200 px dimension,
        // margins move from m to m+200 on open and then by -200 on close.
        val bottomOffset = context.resources.getDimensionPixelSize(R.dimen.effects_panel_offset) *
            (if (isPanelVisible) -1 else 1)

        bottomViewsToTranslate.forEach { targetView ->
            val layoutParams = targetView.layoutParams as? ViewGroup.MarginLayoutParams
            // The base margin is read once before the animator starts, so each frame is the base
            // plus the animated value. A view without margin params gets a base of 0.
            val bottomMargin = layoutParams?.bottomMargin ?: 0

            val offsetAnimator = ValueAnimator.ofInt(0, bottomOffset)
            // 250 ms matches the slide animators below, so the margins and the panel move
            // together.
            offsetAnimator.duration = 250
            offsetAnimator.addUpdateListener { anim ->
                animateBottomMargin(targetView, bottomMargin, anim)
            }
            offsetAnimator.start()
        }

        if (isPanelVisible) {
            // Hide effects panel
            cameraOverlayTimeLineRecorderView.isVisible = shouldTimelineVisible

            createSlideOutAnimator(cameraEffectsParentView).also { slideOutAnimator ->
                arrayOf(slideOutAnimator).playAnimators(
                    250,
                    {},
                    {
                        // INVISIBLE rather than GONE keeps the panel measured, so its
                        // measuredHeight is still available for the next slide-in.
                        cameraEffectsParentView.isInvisible = true
                    },
                    0,
                    {}
                )
            }
        } else {
            // Show effects panel
            cameraEffectsParentView?.translationY = (cameraEffectsParentView?.measuredHeight ?: 0) * 1f

            createSlideInAnimator(cameraEffectsParentView).also { slideInAnimator ->
                arrayOf(slideInAnimator).playAnimators(
                    250,
                    {
                        // Made visible at the start of the slide so the movement can be seen.
                        cameraEffectsParentView.isVisible = true
                    },
                    {
                        // Once the panel is open, a bottom timeline is made invisible, keeping its
                        // space, and a top timeline stays visible.
                        cameraOverlayTimeLineRecorderView?.isInvisible = !(timelineTopVisible)
                    },
                    0,
                    {}
                )
            }
        }
    }
}
