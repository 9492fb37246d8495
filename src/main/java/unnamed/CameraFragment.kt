/*
 * The camera screen: the preview surface and its controls (record, facing, flash, speed, timer,
 * microphone, music, gallery, close, next), all driven by CameraViewModel. The camera is bound to
 * the surface on start and released on stop. A tap on record starts a chunk (after the timer, when
 * one is set) and a second tap ends it; a chunk also ends when the time or storage runs out. Next
 * hands the recorded chunks and the music track to the host through OnActionCallback.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.fenriro.android.sdk.camera.CameraFacing
import com.fenriro.sdk.cameraui.ui.widget.CameraOverlayView
import com.fenriro.sdk.cameraui.ui.widget.CameraOverlayView2
import com.fenriro.sdk.cameraui.ui.widget.TimeLineRecorderView
import com.fenriro.sdk.core.ui.widget.TitledImageView
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import org.koin.android.ext.android.get
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import java.lang.ref.WeakReference

class CameraFragment : WindowInsetsFragment(), GalleryPermissionRequestConsumer {

    /**
     * Implemented by the host (activity or parent fragment) of the camera screen.
     */
    interface OnActionCallback {
        fun onCameraReadyCallback()
        fun keepScreenOn(enabled: Boolean)
        fun onRecordingSaved(
            lastFacing: Int,
            videoRecords: List<VideoRecord>,
            trackInfoList: List<EditorArgs.TrackInfo>
        )
        fun onGalleryRequested()
        fun onTextOnMaskRequested()
        fun onCloseRequested()
    }

    private val cameraMode: Int
        get() = arguments?.getInt(EXTRA_CAMERA_MODE, CAMERA_MODE_VIDEO_AUDIO) ?: CAMERA_MODE_VIDEO_AUDIO

    private val pictureInPictureVideo: Uri
        get() = arguments?.getParcelable(EXTRA_PICTURE_IN_PICTURE_VIDEO) ?: Uri.EMPTY

    private val cameraUIType: CameraUIType
        get() = arguments?.getSerializable(EXTRA_CAMERA_UI_TYPE) as? CameraUIType ?: CameraUIType.TYPE_1

    // The host activity's, so that PipSettingsFragment (which asks the activity for it) shares it.
    internal val viewModel: CameraViewModel by lazy(LazyThreadSafetyMode.NONE) {
        fragmentViewModel(null, null, { ViewModelHolder.create(requireActivity(), requireActivity()) },
            CameraViewModel::class) { parametersOf(pictureInPictureVideo) }
    }

    private var overlay: CameraOverlayView? = null

    private var callback: OnActionCallback? = null

    private var isRecording = false
    // The overlay timeline's entries, one per clip.
    private var timelineEntries = 0

    private var isCameraReady = false

    private val startRecordingAction = Runnable { startRecording() }
    // A timed start taken off the view on stop, to be timed again on the next start.
    private var startPending = false

    override val layoutResId: Int
        get() = R.layout.fragment_camera

    override val insetsView: Sequence<View>
        get() = sequenceOf(
            requireView().findViewById(R.id.cameraTopPanel),
            requireView().findViewById(R.id.cameraBottomPanel)
        )

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = parentFragment as? OnActionCallback ?: context as? OnActionCallback
    }

    override fun onDetach() {
        callback = null
        super.onDetach()
    }

    // Once per creation (not again when the view comes back): the passed track, or none, replaces
    // the app-wide holder's track; a track picked later on the camera then stays.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            viewModel.addAudioTrack(arguments?.getParcelable<TrackData>(EXTRA_AUDIO_TRACK))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.attachHostFragment(WeakReference(this))
        // Camera mode 2 records without the microphone.
        viewModel.setMicEnabled(cameraMode != CAMERA_MODE_VIDEO_ONLY)
        setupControls(view)
        if (cameraUIType == CameraUIType.TYPE_2) setupOverlay(view as ViewGroup)
        observeViewModel()
    }

    override fun onStart() {
        super.onStart()
        viewModel.bindSurface(requireView().findViewById(R.id.cameraSurfaceView))
        viewModel.calculateMaxDuration()
        requireView().findViewById<View>(R.id.cameraMusicButton).isVisible = viewModel.canUseExternalMusic()
        if (startPending) {
            startPending = false
            onRecordClicked()
        }
    }

    override fun onStop() {
        view?.removeCallbacks(startRecordingAction)
        if (isRecording) {
            stopRecording()
        }
        viewModel.disposeCameraSession()
        super.onStop()
    }

    /**
     * The host asked for the gallery permission for the gallery button; once granted, the media
     * picker opens, and the picked files go to the host as a camera pick.
     */
    override fun onGalleryPermissionsGranted(granted: Boolean) {
        if (!granted) return
        val handler = activity as? GalleryResultHandler
        when (val state = viewModel.createMediaPicker(requireContext(), ItemMode.NORMAL)) {
            is HostedComponent.UiState.RequestUi ->
                viewModel.pickMediaIntent(WeakReference(this), state.intent) { handler?.onMediaSelected(ItemMode.NORMAL, it) }
            is HostedComponent.UiState.Content -> handler?.onMediaSelected(ItemMode.NORMAL, state.content)
            null -> Unit
        }
    }

    /**
     * Called by the host after a draft was chosen: the camera loads that draft's session again.
     */
    fun restoreDraftState() {
        viewModel.loadLastMedia(ignoreSession = true)
    }

    /**
     * A gallery item picked for the background: it becomes the selected background thumb and is
     * applied to the effect.
     */
    fun addPictureInPicture(uri: Uri?) {
        val item = viewModel.resolveGalleryResource(uri)
        viewModel.importGalleryMedia(item)
        viewModel.onGalleryResourceSelected(item)
    }

    private fun setupControls(view: View) {
        val config = viewModel.cameraConfig
        view.findViewById<View>(R.id.cameraCloseButton).setOnDebouncedClicked {
            callback?.onCloseRequested() ?: activity?.onBackPressed()
        }
        view.findViewById<View>(R.id.cameraRecordButton).setOnClickListener { onRecordClicked() }
        view.findViewById<View>(R.id.cameraDoneButton).setOnDebouncedClicked { onDoneClicked() }
        view.findViewById<View>(R.id.cameraGalleryButton).setOnDebouncedClicked {
            callback?.onGalleryRequested()
        }
        view.findViewById<View>(R.id.cameraSwitchButton).setOnDebouncedClicked {
            viewModel.cameraSource =
                if (viewModel.cameraSource == CameraFacing.FRONT) CameraFacing.BACK else CameraFacing.FRONT
        }
        view.findViewById<View>(R.id.cameraFlashButton).apply {
            isVisible = config.supportsFlashlight
            setOnDebouncedClicked { viewModel.toggleFlashlight() }
        }
        view.findViewById<View>(R.id.cameraMicButton).apply {
            isVisible = config.supportsMuteMic && cameraMode != CAMERA_MODE_VIDEO_ONLY
            setOnDebouncedClicked {
                viewModel.setMicMuted(viewModel.getMicMutedLiveData().value != true)
            }
        }
        view.findViewById<View>(R.id.cameraMusicButton).setOnDebouncedClicked { openTrackPicker() }
        view.findViewById<View>(R.id.cameraTextOnMaskButton).setOnDebouncedClicked {
            viewModel.toggleUiState(EditorMode.TEXT_ON_MASK)
            callback?.onTextOnMaskRequested()
        }
        view.findViewById<TitledImageView>(R.id.cameraTimerButton).apply {
            setDescription(getString(R.string.camera_timer))
            setOnDebouncedClicked { button ->
                viewModel.timerActionProvider.cycleTimer(
                    { timerState -> viewModel.setSessionState(timerState) },
                    viewModel.getSessionStateLiveData().value,
                    button as TitledImageView
                )
            }
        }
        setupSpeedPicker(view, config.supportsSpeedRecording)
    }

    /**
     * CameraUIType.TYPE_2 shows CameraOverlayView2 over the preview in place of the screen's own
     * panels: effects (masks, colour effects), picture-in-picture, gallery and timer come in through it.
     */
    private fun setupOverlay(root: ViewGroup) {
        (root.findViewById<ViewGroup>(R.id.cameraSidePanel).children +
            root.findViewById<View>(R.id.cameraTopPanel) + root.findViewById<View>(R.id.cameraBottomPanel))
            .filter { it.id != R.id.cameraTextOnMaskButton }
            .forEach { it.isVisible = false }
        val config = viewModel.cameraConfig
        val overlayView = CameraOverlayView2(requireContext())
        overlay = overlayView
        // Above the preview, below the text-on-mask button that the overlay lacks.
        root.addView(overlayView, 1, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        overlayView.apply {
            // The plain flags and the timer's states first: each flag with a setter lays the controls out again.
            supportsSpeedRecording = config.supportsSpeedRecording
            supportsExternalMusic = viewModel.canUseExternalMusic()
            supportsMultiRecords = config.supportsMultiRecords
            takePhotoOnTap = viewModel.canTakePhoto()
            setTimerStateProvider(viewModel.timerStateProvider)
            setTimerActionProvider(viewModel.timerActionProvider)
            timelineVisible = config.supportsDurationTimeline
            // The timeline spans the longest recording; the time left is shown through its formatter.
            setTimeLineMode(TimeLineRecorderView.TimeLineMode(1, viewModel.maxRecordDurationMs))
            setTimeLineDurationFormatter(get(named("cameraTimelineDurationFormatter")))
            supportsFlashlight = config.supportsFlashlight
            supportsMuteMic = config.supportsMuteMic && cameraMode != CAMERA_MODE_VIDEO_ONLY
            supportsPip = viewModel.canUsePip()
            supportsBeautification = config.fenriroMaskBeauty != null
            supportsColorEffects = config.fenriroColorEffectsAssetsPath != null
            supportsMasks = EditorLicenseManager.getLicense().supportsFaceAR
            setFlashLightAllowed(config.supportsFlashlight)
            setTimerAnimationProvider(LottieAnimationPlayer())
            setImageLoader(GlideImageLoader(fragment = this@CameraFragment))
            setRecordingAnimationProvider(get())
            setActionPerIntervalHandler(get())
            setCheckedEffectActionCallback(object : EffectListAdapter.EffectClickListener {
                override fun onEffectSelected(effect: CheckableArEffect) =
                    if (viewModel.getUiStateLiveData().value == EditorMode.TOGGLE_COLOR_EFFECTS) {
                        viewModel.toggleEffect(effect)
                        if (viewModel.arEffectHandler.isColorEffectSelected()) viewModel.applyMask(effect.effect.uri) else viewModel.cancelLut()
                    } else viewModel.toggleArEffect(effect)
                override fun onRemoteEffectClick(effect: CheckableArEffect, position: Int) {
                    viewModel.selectArEffect(effect)
                    viewModel.applyArEffect(effect)
                }
            })
            actionCallback = OverlayActions()
            showGalleryPlaceholder()
        }
    }

    /**
     * The overlay's actions, each handed to the view model (or to this screen's own handling of
     * the same action).
     */
    private inner class OverlayActions : CameraOverlayView.ActionCallback {
        override fun startRecording(): RecorderState {
            this@CameraFragment.startRecording()
            return RecorderState.RECORDING
        }
        override fun stopRecording(): RecorderState {
            this@CameraFragment.stopRecording()
            return RecorderState.PREPARED
        }
        override fun recorderState() =
            if (!isRecording && viewModel.canRecordChunk()) RecorderState.PREPARED else RecorderState.RECORDING
        override fun canTakePhoto() = viewModel.canTakePhoto()
        override fun onSpeedClick() = viewModel.toggleUiState(
            if (viewModel.isSpeedOptionsOpen) EditorMode.NORMAL else EditorMode.SPEED_OPTIONS_OPEN
        )
        override fun onSpeedSelected(speed: CameraSpeed) {
            viewModel.setSpeed(speed.speed.value)
            viewModel.toggleUiState(EditorMode.NORMAL)
        }
        override fun onNextClick() {
            if (isNextEnabled()) onDoneClicked()
        }
        override fun isNextEnabled() =
            !viewModel.recordingSession.isEmpty && viewModel.recordingSession.recordedDurationMs >= viewModel.minTotalDurationMs
        override fun onBackgroundSelected(item: ContentItem) = viewModel.onGalleryResourceSelected(item)
        override fun onBackgroundThumbClick(item: ContentItem) = viewModel.saveGalleryResource(item)
        override fun onBackgroundGalleryShown() = viewModel.loadMediaLibrary()
        override fun onColorEffectsClick() = viewModel.toggleUiState(EditorMode.TOGGLE_COLOR_EFFECTS)
        override fun onMasksClick() = viewModel.toggleUiState(EditorMode.TOGGLE_MASKS)
        override fun onFlashlightChanged(enabled: Boolean) = viewModel.toggleFlashlight()
        override fun onDeleteLastClick() {
            viewModel.deleteLastRecording()
            overlay?.stopTimeline()
        }
        override fun onSettingsClick() = Unit
        override fun onMuteMicChanged(muted: Boolean) = viewModel.setMicMuted(muted)
        override fun onPipClick() = PipSettingsFragment.create().show(childFragmentManager, "PipSettingsFragment")
        override fun onRequestGalleryPermission(mode: ItemMode) {
            callback?.onGalleryRequested()
        }
        override fun onGalleryOpen(mode: ItemMode) {
            callback?.onGalleryRequested()
        }
        // The config's beauty mask goes to the camera; turned off, it is cleared (startPlayback).
        override fun onBeautyChanged(applied: Boolean) =
            if (applied) viewModel.arEffectHandler.applyPendingEffect() else viewModel.startPlayback()
        override fun minRecordingDuration() = viewModel.minChunkDurationMs
        override fun recordedDuration() = viewModel.recordingSession.recordedDurationMs
        override fun maxRecordingDuration() = viewModel.maxRecordDurationMs
        override fun stopDelay(progress: Int) = viewModel.toSegmentDuration(progress)
        override fun onClose() {
            // An open speed, masks or colour panel closes first.
            if (viewModel.isSpeedOptionsOpen || viewModel.isEffectsMode) viewModel.toggleUiState(EditorMode.NORMAL)
            else callback?.onCloseRequested() ?: activity?.onBackPressed()
        }
        override fun onSwitchCamera(switchCameraFlag: Boolean) {
            viewModel.cameraSource =
                if (viewModel.cameraSource == CameraFacing.FRONT) CameraFacing.BACK else CameraFacing.FRONT
        }
        override fun onTimerClick(view: TitledImageView) = viewModel.timerActionProvider.cycleTimer(
            { timerState -> viewModel.setSessionState(timerState) }, viewModel.getSessionStateLiveData().value, view
        )
        override fun onMusicClick() = openTrackPicker()
        override fun onRecordHoldEnded() = Unit
    }

    private fun setupSpeedPicker(view: View, supportsSpeedRecording: Boolean) {
        val picker = view.findViewById<LinearLayout>(R.id.cameraSpeedPicker)
        CameraSpeed.values().forEach { speed ->
            val item = layoutInflater.inflate(R.layout.item_camera_speed, picker, false) as TextView
            item.tag = speed
            item.setText(speed.textRes)
            item.setOnClickListener {
                viewModel.setSpeed(speed.speed.value)
                viewModel.toggleUiState(EditorMode.NORMAL)
            }
            picker.addView(item)
        }
        view.findViewById<View>(R.id.cameraSpeedButton).apply {
            isVisible = supportsSpeedRecording
            setOnDebouncedClicked {
                viewModel.toggleUiState(
                    if (viewModel.isSpeedOptionsOpen) EditorMode.NORMAL else EditorMode.SPEED_OPTIONS_OPEN
                )
            }
        }
    }

    private fun observeViewModel() {
        val view = requireView()
        val owner = viewLifecycleOwner
        viewModel.getResolutionLiveData().observe(owner) {
            if (!isCameraReady) {
                isCameraReady = true
                callback?.onCameraReadyCallback()
            }
        }
        viewModel.getSegmentsLiveData().observe(owner) { showRecordedDuration() }
        // The loaded session: an opened draft's (forced) or the one an empty camera starts with
        // brings that draft's recorded clips back.
        viewModel.getCameraStatusLiveData().observe(owner) { status ->
            status.consume()?.takeIf { it.forceRestore || viewModel.recordingSession.isEmpty }
                ?.session?.firstOrNull()?.let { viewModel.restoreRecording(it) }
        }
        viewModel.getUiStateLiveData().observe(owner) { mode ->
            view.findViewById<View>(R.id.cameraSpeedPicker).isVisible = overlay == null && mode == EditorMode.SPEED_OPTIONS_OPEN
            overlay?.let {
                val speedOptionsClosed = it.state == EditorMode.SPEED_OPTIONS_OPEN && mode != EditorMode.SPEED_OPTIONS_OPEN
                it.state = mode
                if (speedOptionsClosed) it.showSpeedOptions(false)
            }
        }
        overlay?.let { overlayView ->
            // The colour panel lists the colour effects, the masks panel the masks.
            val effectsObserver = Observer<Any?> {
                val colourPanel = viewModel.getUiStateLiveData().value == EditorMode.TOGGLE_COLOR_EFFECTS
                (if (colourPanel) viewModel.getArEffectsLiveData() else viewModel.getCheckableEffectsLiveData())
                    .value?.let { overlayView.submitEffects(it, false) }
            }
            viewModel.getUiStateLiveData().observe(owner, effectsObserver)
            viewModel.getCheckableEffectsLiveData().observe(owner, effectsObserver)
            viewModel.getArEffectsLiveData().observe(owner, effectsObserver)
            viewModel.getArEffectsLiveData().observe(owner) { overlayView.setColorEffectApplied(viewModel.arEffectHandler.isColorEffectSelected()) }
            viewModel.getHasSelectedEffectLiveData().observe(owner) { overlayView.setMaskApplied(it) }
            viewModel.getSegmentsLiveData().observe(owner) { overlayView.setVideoDurations(it) }
            // A clip recorded here has the entry started with it; others (a restored draft's) get
            // theirs now. The overlay then completes the last entry with the clip's length.
            timelineEntries = 0
            viewModel.getSegmentsLiveData().observe(owner) { durations ->
                durations.drop(timelineEntries).forEach { overlayView.updateTimelineProgress(it) }
                timelineEntries = durations.size
                overlayView.onVideoDurationsChanged(durations)
            }
            // The recorder's progress in the running clip (the camera reports it as onZoomChanged,
            // kept in the time-left LiveData) and the time left after it.
            viewModel.getTimeLeftLiveData().observe(owner) { progress ->
                overlayView.videoRecordingProgress = progress
                overlayView.remainingTimeListener(viewModel.remainingDurationMs - progress)
            }
            viewModel.getSessionStateLiveData().observe(owner) { overlayView.setTimerState(it) }
        }
        viewModel.getSpeedLiveData().observe(owner) { value ->
            val picker = view.findViewById<LinearLayout>(R.id.cameraSpeedPicker)
            for (i in 0 until picker.childCount) {
                val item = picker.getChildAt(i)
                item.isActivated = (item.tag as CameraSpeed).speed.value == value
            }
            view.findViewById<View>(R.id.cameraSpeedButton).isActivated =
                value != CameraSpeed.defaultSpeed().speed.value
        }
        viewModel.getSessionStateLiveData().observe(owner) { timerState ->
            view.findViewById<View>(R.id.cameraTimerButton).isActivated = TimerStateUtils.isActive(timerState)
        }
        viewModel.getMicMutedLiveData().observe(owner) { muted ->
            view.findViewById<View>(R.id.cameraMicButton).isActivated = muted
        }
        // The camera reports the torch state through this LiveData.
        viewModel.getIsRecordingLiveData().observe(owner) { torchEnabled ->
            view.findViewById<View>(R.id.cameraFlashButton).isActivated = torchEnabled
        }
        viewModel.getHasSelectedEffectLiveData().observe(owner) { hasEffect ->
            view.findViewById<View>(R.id.cameraTextOnMaskButton).isVisible = hasEffect
        }
        viewModel.getSelectedTrackLiveData().observe(owner) { track ->
            val limitMs = viewModel.maxRecordDurationMs
            viewModel.updateSelectedTrack(track)
            view.findViewById<Button>(R.id.cameraMusicButton).text =
                track?.title ?: getString(R.string.camera_music)
            overlay?.setTrackName(track?.title)
            // A track caps the recording at its length: the timeline spans the limit in force.
            if (viewModel.maxRecordDurationMs != limitMs) {
                overlay?.setTimeLineMode(TimeLineRecorderView.TimeLineMode(1, viewModel.maxRecordDurationMs))
            }
        }
        viewModel.getTooLongLiveData().observe(owner) { event ->
            if (event.consume() == true && isRecording) stopRecording()
        }
        viewModel.getTooShortLiveData().observe(owner) { event ->
            if (event.consume() == true && isRecording) stopRecording()
        }
        viewModel.getRecordingErrorLiveData().observe(owner) { event ->
            event.consume()?.let { error ->
                requireContext().showToastText(
                    getString(
                        when (error) {
                            RecordingError.NO_TIME -> R.string.camera_error_no_time
                            RecordingError.NO_SPACE -> R.string.camera_error_no_space
                        }
                    )
                )
            }
        }
        viewModel.getErrorEventLiveData().observe(owner) { event ->
            event.consume()?.let { error -> requireContext().showToastText(error.message.orEmpty()) }
        }
        viewModel.getFinishEventLiveData().observe(owner, EventObserver<Unit>(this))
    }

    private fun showRecordedDuration() {
        val view = requireView()
        val recordedMs = viewModel.recordingSession.recordedDurationMs
        view.findViewById<TextView>(R.id.cameraRecordedTimeView).text =
            getString(R.string.camera_recorded_time, recordedMs / 1000f)
        view.findViewById<View>(R.id.cameraDoneButton).isEnabled =
            !isRecording && !viewModel.recordingSession.isEmpty && recordedMs >= viewModel.minTotalDurationMs
    }

    /**
     * Stops a running chunk; otherwise starts one when time and storage allow, after the timer when
     * a timer is set.
     */
    private fun onRecordClicked() {
        if (isRecording) {
            stopRecording()
            return
        }
        if (!viewModel.canRecordChunk()) return
        val timerState = viewModel.getSessionStateLiveData().value
        if (timerState != null && TimerStateUtils.isActive(timerState)) {
            startPending = true
            requireView().postDelayed(startRecordingAction, timerState.durationMs)
        } else {
            startRecording()
        }
    }

    private fun startRecording() {
        if (view == null || isRecording) return
        startPending = false
        isRecording = true
        // The clip's timeline entry, advanced by the recorder's progress until the clip ends.
        overlay?.resetRecordingProgress()
        timelineEntries++
        requireView().findViewById<View>(R.id.cameraRecordButton).isActivated = true
        requireView().findViewById<View>(R.id.cameraDoneButton).isEnabled = false
        callback?.keepScreenOn(true)
        viewModel.startRecording()
        viewModel.startAudioRecording()
    }

    private fun stopRecording() {
        isRecording = false
        view?.removeCallbacks(startRecordingAction)
        view?.findViewById<View>(R.id.cameraRecordButton)?.isActivated = false
        viewModel.finishAndReset()
        viewModel.pauseAudio()
        callback?.keepScreenOn(false)
        if (view != null) showRecordedDuration()
    }

    /**
     * The recorded chunks become the editor's video records, and the selected track plays over the
     * whole recording from its start.
     */
    private fun onDoneClicked() {
        val session = viewModel.recordingSession
        val records = session.videos.map { VideoRecord(it.durationMs, it.speed, it.fileUri) }
        val tracks = viewModel.selectedTrack
            ?.let { listOf(EditorArgs.TrackInfo(it, 0L, session.recordedDurationMs)) }
            ?: emptyList()
        callback?.onRecordingSaved(viewModel.cameraSource.value, records, tracks)
    }

    private fun openTrackPicker() {
        when (val state = viewModel.createTrackPicker(requireContext(), viewModel.selectedTrack)) {
            is HostedComponent.UiState.RequestUi ->
                viewModel.pickTrackIntent(WeakReference(this), state.intent) { track -> viewModel.addAudioTrack(track) }
            is HostedComponent.UiState.Content -> viewModel.addAudioTrack(state.content)
            null -> Unit
        }
    }

    companion object {
        private const val EXTRA_CAMERA_MODE = "EXTRA_CAMERA_MODE"
        private const val EXTRA_AUDIO_TRACK = "EXTRA_AUDIO_TRACK"
        private const val EXTRA_PICTURE_IN_PICTURE_VIDEO = "EXTRA_PICTURE_IN_PICTURE_VIDEO"
        private const val EXTRA_CAMERA_UI_TYPE = "EXTRA_CAMERA_UI_TYPE"
        private const val CAMERA_MODE_VIDEO_AUDIO = 1
        private const val CAMERA_MODE_VIDEO_ONLY = 2

        fun newInstance(
            cameraMode: Int,
            audioTrack: TrackData?,
            pictureInPictureVideo: Uri,
            cameraUIType: CameraUIType
        ) = CameraFragment().apply {
            arguments = bundleOf(
                EXTRA_CAMERA_MODE to cameraMode,
                EXTRA_AUDIO_TRACK to audioTrack,
                EXTRA_PICTURE_IN_PICTURE_VIDEO to pictureInPictureVideo,
                EXTRA_CAMERA_UI_TYPE to cameraUIType
            )
        }
    }
}
