/*
 * Binds the camera overlay's controls from one inflated layout into the fields of the
 * CameraOverlayView base class, then drives their visibility and fade animations. The base class
 * calls the overridden hooks as the overlay moves between speed-picker, video/photo, recording and
 * effects-panel states. Recording start and stop share state: onVideoRecordingStarted saves the views
 * it fades out in visibleViewsToAnimateWhenRecording, and onRecordingStopBehaviour fades that same
 * set back in. A separate toggle slides a control and shows or hides the beauty, timer and
 * flashlight buttons, using the actionsExpanded flag.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import com.fenriro.sdk.cameraui.R
import unnamed.EditorMode
import unnamed.createFadeAnimator as alphaAnimator
import unnamed.createFadeAnimators as alphaAnimators
import unnamed.playAnimators as animate
import unnamed.getLayoutInflater
import unnamed.bindClick as onClickListener

class CameraOverlayView2(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : CameraOverlayView(context, attrs, defStyle) {

    /**
     * Read by animateActionsToggle before the click handler flips it, so each animation is chosen
     * from the value the flag had before the tap.
     */
    private var actionsExpanded = false

    init {
        // inflate with this as root attaches the layout to the view, so every findViewById below
        // finds children of this overlay.
        context.getLayoutInflater().inflate(R.layout.camera_overlay_view2, this).run {
            guidelineLeft = findViewById(R.id.guidelineLeft)
            guidelineRight = findViewById(R.id.guidelineRight)

            cameraOverlayTimeLineRecorderView = findViewById(R.id.cameraOverlayTimeLineRecorderView)
            cameraOverlayEffectBgStub = findViewById(R.id.cameraOverlayEffectBgStub)

            cameraOverlayMusicTopBtn = findViewById(R.id.cameraOverlayMusicTopBtn)
            cameraOverlayMusicBottomBtn = findViewById(R.id.cameraOverlayMusicBottomBtn)

            cameraOverlayCloseView = findViewById(R.id.cameraOverlayCloseView)

            cameraOverlayTopRightIconsContainer = findViewById(R.id.cameraOverlayTopRightIconsContainer)
            cameraOverlayLeftBottomIconsContainer = findViewById(R.id.cameraOverlayLeftBottomIconsContainer)

            cameraOverlayGalleryImageView = findViewById(R.id.cameraOverlayGalleryImageView)

            cameraOverlayNextBtn = findViewById(R.id.cameraOverlayNextBtn)
            cameraOverlayMuteMicBtn = findViewById(R.id.cameraOverlayMuteMicBtn)
            cameraOverlayPipBtn = findViewById(R.id.cameraOverlayPipBtn)

            cameraOverlayRecordButtonContainer = findViewById(R.id.cameraOverlayRecordButtonContainer)
            cameraOverlayTimerContainer = findViewById(R.id.cameraOverlayTimerContainer)

            cameraEffectsLabel = findViewById(R.id.cameraEffectsLabel)
            cameraOverlayDeleteLastBtn = findViewById(R.id.cameraOverlayDeleteLastBtn)

            cameraTopFadeGradient = findViewById(R.id.cameraTopFadeGradient)
            cameraBottomFadeGradient = findViewById(R.id.cameraBottomFadeGradient)

            cameraEffectsListContainerView = findViewById(R.id.cameraEffectsListContainerView)

            cameraOverlaySpeedPickerParentView = findViewById(R.id.cameraOverlaySpeedPickerParentView)
            cameraOverlaySpeedBtn = findViewById(R.id.cameraOverlaySpeedBtn)
            cameraOverlaySpeedPickerView = findViewById(R.id.cameraOverlaySpeedPickerView)

            cameraEffectsRv = findViewById(R.id.cameraEffectsRv)
            cameraEffectsParentView = findViewById(R.id.cameraEffectsParentView)

            cameraOverlaySwitchBtn = findViewById(R.id.cameraOverlaySwitchBtn)
            cameraOverlayFlashlightBtn = findViewById(R.id.cameraOverlayFlashlightBtn)
            cameraOverlayBeautyBtn = findViewById(R.id.cameraOverlayBeautyBtn)
            cameraOverlayColorEffectsBtn = findViewById(R.id.cameraOverlayColorEffectsBtn)
            cameraOverlayMasksBtn = findViewById(R.id.cameraOverlayMasksBtn)
            cameraOverlayViewConfigBtn = findViewById(R.id.cameraOverlayViewConfigBtn)
            cameraOverlayDebugBtn = findViewById(R.id.cameraOverlayDebugBtn)
            cameraOverlayTimerBtn = findViewById(R.id.cameraOverlayTimerBtn)

            //config viewer views
            cameraConfigViewerCloseView = findViewById(R.id.cameraConfigViewerCloseView)
            cameraOverlayCameraFpsView = findViewById(R.id.cameraOverlayCameraFpsView)
            cameraOverlayRenderFpsView = findViewById(R.id.cameraOverlayRenderFpsView)
            cameraOverlayExposureInfo = findViewById(R.id.cameraOverlayExposureInfo)
            cameraConfigViewerText = findViewById(R.id.cameraConfigViewerText)
            cameraConfigViewerParentView = findViewById(R.id.cameraConfigViewerParentView)

            //timeline
            cameraOverlayRemainingTime = findViewById(R.id.cameraOverlayRemainingTime)
            // The click runs the animation for the current flag value first, then flips the flag.
            // For example, a first tap animates with false (rotate to 180, fade out) and leaves
            // the flag true, so the next tap animates the reverse.
            val hideActionsControl = findViewById<AppCompatImageView>(R.id.cameraOverlayHideActionsControl)
            hideActionsControl.onClickListener {
                animateActionsToggle()
                actionsExpanded = !actionsExpanded
            }
            // A function reference is used, so onCloseEffectButtonClick gets the clicked view but
            // ignores it.
            findViewById<ImageView>(R.id.cameraOverlayCloseEffBtn).setOnClickListener(::onCloseEffectButtonClick)
            // These four views form the base set that onVideoRecordingStarted fades out.
            // collectViewsToAnimate adds views that depend on the state at record time.
            viewsToAnimateWhenRecording.addAll(
                arrayOf(
                    cameraOverlaySwitchBtn,
                    cameraOverlayColorEffectsBtn,
                    cameraOverlayMasksBtn,
                    cameraOverlayGalleryImageView
                )
            )
            // Called last, after every view field above has been assigned.
            initFromAttributes(attrs)
        }
    }

    /**
     * Reuses the masks button's own click handling rather than copying it. The state is set after
     * the click, so NORMAL is what remains whatever that handling changed.
     */
    private fun onCloseEffectButtonClick(view: View) {
        cameraOverlayMasksBtn.performClick()
        state = EditorMode.NORMAL
    }

    /**
     * Both values come from the flag. When true: rotation 0, alpha 1, delay 250 ms. When false:
     * rotation 180, alpha 0, no delay. The delay lets the buttons fade back in only after the 500
     * ms layout move is under way.
     */
    private fun animateActionsToggle() {
        val (translation, alpha, durationDelay) = if (actionsExpanded) listOf(
            0f,
            1f,
            250f
        ) else listOf(180f, 0f, 0f)
        // The variable named translation is used here as a rotation in degrees, animated over 500
        // ms.
        findViewById<AppCompatImageView>(R.id.cameraOverlayHideActionsControl)?.apply {
            animate()
                ?.setInterpolator(FastOutSlowInInterpolator())
                ?.setDuration(500)
                ?.rotation(translation)
        }

        // The constraints are cloned from the live root layout, so only the control's top anchor
        // changes and every other constraint stays as it was.
        val set = ConstraintSet()
        val parent = findViewById<ConstraintLayout>(R.id.cameraOverlayRootLayout)
        set.clone(parent)
        // The control sits under the flashlight button when the flag is true and under the speed
        // button otherwise.
        val topId = if (actionsExpanded) cameraOverlayFlashlightBtn.id else cameraOverlaySpeedBtn.id
        set.connect(
            findViewById<AppCompatImageView>(R.id.cameraOverlayHideActionsControl).id,
            ConstraintSet.TOP,
            topId, ConstraintSet.BOTTOM
        )
        val changeBounds = ChangeBounds().apply {
            interpolator = FastOutSlowInInterpolator()
            duration = 500
        }

        // beginDelayedTransition must come before applyTo. Otherwise the constraint change would
        // jump instead of animating with ChangeBounds.
        TransitionManager.beginDelayedTransition(parent, changeBounds)
        set.applyTo(parent)
        val enabled = actionsExpanded
        listOf(cameraOverlayBeautyBtn, cameraOverlayTimerBtn, cameraOverlayFlashlightBtn).alphaAnimators(
            alpha,
        ).animate(250, {
            // The enabled state follows the pre-toggle flag, so the buttons cannot be tapped while
            // faded to alpha 0.
            cameraOverlayBeautyBtn.isEnabled = enabled
            cameraOverlayTimerBtn.isEnabled = enabled
            cameraOverlayFlashlightBtn.isEnabled = enabled
        }, startDelay = durationDelay.toLong())
    }

    /**
     * Returns the given views plus extra views picked by state. If the effects panel is visible,
     * the panel and its close button are added. Otherwise, with multi-record support and at least
     * one record, the delete-last button is added. The two cases never both apply.
     */
    private fun collectViewsToAnimate(views: List<View>): List<View> {
        return mutableListOf<View>().apply {
            addAll(views)
            if (cameraEffectsParentView.visibility == View.VISIBLE) {
                add(this@CameraOverlayView2.cameraEffectsParentView)
                add(findViewById<ImageView>(R.id.cameraOverlayCloseEffBtn))
            } else if (supportsMultiRecords && !isVideoDurationsEmpty()) {
                add(cameraOverlayDeleteLastBtn)
            }
        }
    }

    /**
     * Only looks up the background-effect views inside the given group and stores them in
     * base-class fields. Nothing is added to the hierarchy here.
     */
    override fun setupBackgroundEffectContainer(viewGroup: ViewGroup) {
        bgEffectGalleryListView = viewGroup.findViewById(R.id.bgEffectGalleryListView)
        bgEffectEmptyTextView = viewGroup.findViewById(R.id.bgEffectEmptyTextView)
        bgEffectGalleryPermissionBtn = viewGroup.findViewById(R.id.bgEffectGalleryPermissionBtn)
        bgEffectHintView = viewGroup.findViewById(R.id.bgEffectHintView)
        bgEffectOpenGalleryBtn = viewGroup.findViewById(R.id.bgEffectOpenGalleryBtn)
    }

    /**
     * Here visible means the speed picker is shown. Nearly every control then becomes GONE or
     * INVISIBLE, and the picker parent is the only view that becomes VISIBLE. Controls that use
     * INVISIBLE keep their space, so the layout does not shift while the picker is open.
     */
    override fun onSpeedOptionsShown(visible: Boolean) {
        val notEmpty = !isVideoDurationsEmpty() && supportsMultiRecords
        val effectsVisible = cameraEffectsParentView.visibility == View.VISIBLE
        // The timeline stays visible while the picker is open only if it sits at the top.
        cameraOverlayTimeLineRecorderView.visibility =
            if (timelineVisible && (timelineTopVisible || !visible)) View.VISIBLE else View.GONE
        cameraOverlayGalleryImageView.visibility = if (!visible) View.VISIBLE else View.INVISIBLE
        // Next needs the picker closed, at least one record with multi-record support, and the
        // effects panel hidden.
        cameraOverlayNextBtn.visibility = if (!visible && notEmpty && !effectsVisible) View.VISIBLE else View.GONE
        cameraOverlayDeleteLastBtn.visibility = if (!visible && notEmpty) View.VISIBLE else View.INVISIBLE
        val musicControl = findViewById<AppCompatImageView>(R.id.cameraOverlayHideActionsControl)
        musicControl.visibility = if (!visible) View.VISIBLE else View.GONE
        cameraOverlayRecordButtonContainer.visibility = if (!visible) View.VISIBLE else View.INVISIBLE
        cameraOverlayBeautyBtn.visibility =
            if (!visible && supportsBeautification) View.VISIBLE else View.GONE


        musicIconView.visibility = if (!visible) View.VISIBLE else View.GONE
        cameraOverlayColorEffectsBtn.visibility =
            if (!visible && supportsColorEffects) View.VISIBLE else View.GONE
        cameraOverlayMasksBtn.visibility = if (!visible && supportsMasks) View.VISIBLE else View.GONE
        cameraOverlaySwitchBtn.visibility = if (!visible) View.VISIBLE else View.INVISIBLE
        cameraOverlayFlashlightBtn.visibility =
            if (!visible && supportsFlashlight && flashlighAllowed) View.VISIBLE else View.GONE
        cameraOverlayTimerBtn.visibility = if (!visible && supportsTimer) View.VISIBLE else View.GONE
        // Speed and PiP buttons exclude each other: with PiP support the speed button is always
        // GONE.
        cameraOverlaySpeedBtn.visibility = if (!visible && supportsSpeedRecording && isVideoMode() && !supportsPip) View.VISIBLE else View.GONE
        cameraOverlayMuteMicBtn.visibility = if (!visible && supportsMuteMic) View.VISIBLE else View.GONE
        cameraOverlayPipBtn.visibility = if (!visible && supportsPip) View.VISIBLE else View.GONE
        cameraOverlaySpeedPickerParentView.visibility = if (!visible) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Derives each control's visibility from the support flags and from whether the overlay is in
     * video mode. For example, in photo mode the gallery, timer and speed buttons and the music
     * icon are hidden even when supported.
     */
    override fun onCameraModeChanged() {
        val isVideo = isVideoMode()
        cameraOverlayViewConfigBtn.isVisible = supportsConfigView
        cameraOverlaySpeedBtn.isVisible = supportsSpeedRecording && isVideo && !supportsPip
        musicIconView.isVisible = supportsExternalMusic && isVideo
        cameraOverlayMuteMicBtn.isVisible = supportsMuteMic
        cameraOverlayPipBtn.isVisible = supportsPip
        cameraOverlayCameraFpsView.isVisible = supportsInfoAndPerformanceViews
        cameraOverlayRenderFpsView.isVisible = supportsInfoAndPerformanceViews
        cameraOverlayDebugBtn.isVisible = supportsInfoAndPerformanceViews
        cameraOverlayExposureInfo.isVisible = supportsInfoAndPerformanceViews

        cameraOverlayGalleryImageView.isVisible = isVideo
        cameraOverlayTimerBtn.isVisible = isVideo && supportsTimer
        cameraOverlayFlashlightBtn.isVisible = flashlighAllowed && supportsFlashlight
        // The timeline is shown in photo mode only when it sits at the top.
        cameraOverlayTimeLineRecorderView.isVisible = timelineVisible && (timelineTopVisible || isVideo)
        cameraOverlayBeautyBtn.isVisible = supportsBeautification
        cameraOverlayMasksBtn.isVisible = supportsMasks
        cameraOverlayColorEffectsBtn.isVisible = supportsColorEffects
    }

    /**
     * Delete-last needs both existing records and multi-record support, while Next needs only
     * existing records.
     */
    override fun onControlsUpdated() {
        val hasVideoDurations = !isVideoDurationsEmpty()
        cameraOverlayDeleteLastBtn.visibility = if (!hasVideoDurations || !supportsMultiRecords) {
            View.GONE
        } else {
            View.VISIBLE
        }
        cameraOverlayNextBtn.visibility = if (!hasVideoDurations) {
            View.GONE
        } else {
            View.VISIBLE
        }
        cameraOverlayFlashlightBtn.isVisible = flashlighAllowed && supportsFlashlight
    }

    /**
     * Photo capture reuses the recording fade-out, so both hide the same set of views.
     */
    override fun onPhotoCapturingStarted() {
        onVideoRecordingStarted()
    }

    override fun onPhotoCapturingFinished() {
        onRecordingStopBehaviour()
    }


    override fun onVideoRecordingStarted() {
        if (timelineTopVisible) {
            cameraOverlayRemainingTime.visibility = View.VISIBLE
        }
        // Saved in the shared field so onRecordingStopBehaviour restores exactly the views hidden
        // here, even if state changes during recording. Only the views shown now are saved, so a
        // Next still GONE before the first clip keeps its alpha for when the clip arrives.
        visibleViewsToAnimateWhenRecording =
            collectViewsToAnimate(viewsToAnimateWhenRecording).filter { it.isVisible }
        val viewsToAnimate = visibleViewsToAnimateWhenRecording
        // The list is captured locally, so the end callback hides the same views that were faded
        // to 0 by setting them GONE.
        viewsToAnimate
            .alphaAnimators(0f)
            .animate(onEnd = {
                viewsToAnimate.forEach { it.visibility = View.GONE }
            })
    }

    override fun onRecordingStopBehaviour(photo: Boolean) {
        if (timelineTopVisible) {
            cameraOverlayRemainingTime.visibility = View.GONE
        }
        // The music icon is animated apart from the others so that a disabled icon returns at half
        // alpha instead of full.
        val musicControlFinalAlpha = if (musicIconView.isEnabled) 1f else 0.5f
        (musicIconView to musicControlFinalAlpha)
            .let { (view, alpha) ->
                arrayOf(view.alphaAnimator(alpha))
            }
            .animate(250,
                {
                    musicIconView.visibility = View.VISIBLE
                },
                {},
                0,
                {},
            )
        // In masks or color-effects mode the Next button is never restored, even when records
        // exist.
        val isMaskOrEffects = state == EditorMode.TOGGLE_MASKS ||
                state == EditorMode.TOGGLE_COLOR_EFFECTS
        // Next is left out when there are no records and this was not a photo, or in effects
        // modes. Otherwise it is added. For example, stopping after the first video clip in NORMAL
        // mode adds Next. A photo adds it even with no records.
        val visibleViews =
            if ((isVideoDurationsEmpty() && !photo) || isMaskOrEffects) {
                visibleViewsToAnimateWhenRecording.minus(cameraOverlayNextBtn)
            } else {
                visibleViewsToAnimateWhenRecording.plus(cameraOverlayNextBtn)
            }
        // The music icon is filtered out of the alpha animation because it was animated above with
        // its own target alpha. It is still made VISIBLE with the rest.
        visibleViews.filterNot { it.id == musicIconView.id }
            .alphaAnimators(1f)
            .animate(
                onStart = {
                    visibleViews.forEach { it.visibility = View.VISIBLE }
                },
                onEnd = { visibleViews.forEach { it.visibility = View.VISIBLE } }
            )
    }


    /**
     * Updates the text only while the timeline is at the top. A null formatter leaves the text
     * empty.
     */
    override fun onRemainingTimeChanged(remainingTime: Long) {
        if (timelineTopVisible) {
            cameraOverlayRemainingTime.text = timelineDurationFormatter?.format(remainingTime) ?: ""
        }
    }

    /**
     * bottomTimeline is true only when the timeline is not at the top and mode is not 1. It only
     * affects the timeline's visibility in the branch that hides the effects panel.
     */
    override fun applyModeLayout(mode: Int) {
        val bottomTimeline = !timelineTopVisible && mode != 1
        val afterEffectApplied =
            cameraEffectsParentView.visibility == View.VISIBLE
        // Set from the panel's visibility before this method changes it, so it records whether the
        // panel was open on entry.
        mainActionsShown = afterEffectApplied
        cameraOverlayNextBtn.visibility = if (!isVideoDurationsEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // Switches the effects panel: if it was visible, it is hidden at once and the delete-last
        // and Next buttons get their alpha back. Otherwise the panel fades in over 250 ms while
        // those two buttons drop to alpha 0 but keep their visibility.
        if (afterEffectApplied) {
            cameraOverlayTimeLineRecorderView.isVisible = !bottomTimeline && timelineVisible
            // INVISIBLE with alpha 0 keeps the panel's space, and the next call takes the fade-in
            // branch because the panel is no longer VISIBLE.
            cameraEffectsParentView.visibility = View.INVISIBLE
            cameraEffectsParentView.alpha = 0f
            cameraOverlayDeleteLastBtn.alpha = 1f
            findViewById<ImageView>(R.id.cameraOverlayCloseEffBtn)?.visibility = View.INVISIBLE
            cameraOverlayNextBtn.alpha = 1f
        } else {
            cameraEffectsParentView.alphaAnimator(1f)
                .let { arrayOf(it) }.animate(
                    250,
                    {
                        cameraEffectsParentView.visibility = View.VISIBLE
                    },
                    {},
                    0,
                    {},
                )
            // Next's visibility was set from the record count above, but alpha 0 keeps it unseen
            // while the panel is open.
            cameraOverlayDeleteLastBtn.alpha = 0f
            cameraOverlayNextBtn.alpha = 0f
            findViewById<ImageView>(R.id.cameraOverlayCloseEffBtn)?.visibility = View.VISIBLE
        }
    }
}
