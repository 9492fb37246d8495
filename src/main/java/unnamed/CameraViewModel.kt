/*
 * Runs the camera screen: it owns the recorded-chunk session, the duration limits, the
 * picture-in-picture source, the selected music track, effect toggles and the picture-in-picture
 * layout items, and exposes each piece of state as LiveData for the UI. Camera events reach the
 * class through cameraListener, which writes into those LiveData fields. Most user actions either
 * call cameraHelper or arEffectHandler directly or launch a coroutine object on the io dispatcher
 * that receives this view model. bindSurface must run before recording, because it initialises the
 * camera and starts observing the layout items. disposeCameraSession undoes that observation, and
 * onCleared releases the effect handler.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.StatFs
import android.util.Log
import android.util.Size
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import androidx.core.net.toFile
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenriro.android.sdk.camera.AudioCaptureMode
import com.fenriro.android.sdk.camera.CameraCallback
import com.fenriro.android.sdk.camera.CameraFacing
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.CoroutineDispatchers
import com.fenriro.sdk.core.FrameSizeProvider
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import kotlin.math.absoluteValue
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.roundToLong

/**
 * predefinedPictureInPictureVideo is not kept as a property; only the lazy pipSourceParams
 * initializer reads it. muteMicConfig decides the microphone state at construction, when a
 * picture-in-picture source is first parsed, and whenever the selected track changes.
 */
class CameraViewModel(
        val cameraConfig: CameraConfig,
        private val showPreview: Boolean,
        val confirmationDialogProvider: AlertDialogHost,
        val trackDataValidator: FrameProvider,
        val timerActionProvider: TimerClickHandler,
        val timerStateProvider: TimerStateProvider,
        private val videoTypeSessionSerializer: Callback,
        internal val arEffectHandler: CameraArEffectHandler,
        private val cameraSessionHelper: CameraSessionHelper,
        internal val audioTrackHolder: AudioTrack,
        private val audioPlayer: AudioPlayer,
        internal val lastMediaResourceProvider: UriProvider,
        internal val cameraHelper: CameraHelper,
        private val imageToVideoMaker: VideoMaker,
        private val mediaSizeResolver: FrameSizeProvider,
        internal val slideshowVideoDurationProvider: SlideshowVideoDurationProvider,
        private val hardwareClassProvider: HardwareClassProvider,
        internal val musicTrackProvider: HostedComponent<TrackData, Fragment>,
        private val mediaContentProvider: HostedComponent<List<Uri>, Fragment>,
        private val musicPlaybackParams: Recorder,
        internal val checkableThumbsHolder: CheckableThumbsHolder,
        private val cameraFacingManager: CameraFacingManager,
        predefinedPictureInPictureVideo: Uri,
        private val videoValidator: ContextFactory,
        private val context: Context,
        private val pipLayoutProvider: ThumbnailSource,
        private val initialMode: Int,
        private val simpleMediaDataProvider: SimpleMediaDataProvider,
        internal val draftManager: ItemRepository,
        private val cameraPreference: CameraPreference,
        private val muteMicConfig: MuteMicConfig
) : ViewModel() {

    // The outcome of a media lookup, published through mediaStateLiveData wrapped in a
    // ConsumableValue so that each result is handled once.
    sealed class MediaState {
        object Empty : MediaState()
        data class Content(val fileUri: Uri) : MediaState()
    }

    // The storage-based recording budget set by calculateMaxDuration. It stays 0 until that runs,
    // so with a non-negative minChunkDurationMs, isMaxDurationReached and canRecordChunk return
    // false before the first calculation.
    private var maxDurationMs = 0L
    // Read only by maxRecordDurationMs, where it caps the total when there is no parsed
    // picture-in-picture source, repeat is off and the value is non-zero.
    private var pipDurationMs = 0L
    // An extra per-recording cap checked by checkMaxDuration. 0 means no cap, and finishAndReset
    // puts it back to 0.
    private var limitDurationMs = 0L

    val selectedTrack: TrackData? get() = selectedTrackData

    // LazyThreadSafetyMode.NONE does no locking, and the first read has a side effect: when
    // parsing succeeds it sets the microphone mute LiveData, which LiveData value assignment
    // allows only on the main thread. The first read can come from canUsePip, maxRecordDurationMs
    // or bindSurface.
    private val pipSourceParams by lazy(LazyThreadSafetyMode.NONE) {
        parsePipSource(predefinedPictureInPictureVideo)
                ?.also {
                    setMicMuted(muteMicConfig.muteWithPip)
                }
    }

    val minChunkDurationMs get() = cameraConfig.minRecordedChunkVideoDurationMs
    val minTotalDurationMs get() = cameraConfig.minRecordedTotalVideoDurationMs

    // Holds the recorded chunks. onRecordingFinished appends to it, finishRecording clears it, and
    // the duration checks read its totals.
    var recordingSession: RecordingSession =
            RecordingSession.Default(minRecordedDurationMs = cameraConfig.minRecordedTotalVideoDurationMs)

    // The setter ignores an equal value. Any other value rebuilds the layout items for the new
    // sizes and keeps the current selection index.
    var previewSpec: PreviewSpec =
            PreviewSpec(0, mediaSizeResolver.getPreviewSize())
        set(value) {
            if (field == value) return
            field = value
            refreshSettingsItems()
        }

    // Builds one CheckableItem per layout returned for the current surface and canvas sizes, and
    // marks only the item at selectedPosition. For example, three layouts with position 1 give
    // selection flags false, true, false. Position -1 leaves nothing selected.
    private fun buildSettingsItems(selectedPosition: Int) =
            pipLayoutProvider
                    .provideLayouts(previewSpec.surfaceSize, previewSpec.canvasSize)
                    .mapIndexed { index, shape ->
                        CheckableItem(shape, index == selectedPosition)
                    }

    // Passed to cameraHelper.init in bindSurface. Every handler writes its argument into a
    // LiveData field with value assignment, and LiveData accepts that only on the main thread.
    private val cameraListener = object : CameraCallback {
        override fun onOrientationChanged(orientation: Int) {
            progressLiveData.value = orientation
        }

        override fun onFrameData(photo: ByteBuffer, photoWidth: Int, photoHeight: Int) {
            onPhotoCaptured(photo, photoWidth, photoHeight)
        }

        override fun onReady(isReady: Boolean) {}

        // Publishes the value to timeLeftLiveData, then tests it against the storage budget, and
        // tests it against the remaining time only when the budget is not exceeded. For example,
        // with maxDurationMs 60000 and zoom 60000, the too-short flag becomes true and
        // checkMaxDuration is skipped.
        override fun onZoomChanged(zoom: Int) {
            timeLeftLiveData.value = zoom
            if (!checkMinDuration(zoom)) {
                checkMaxDuration(zoom)
            }
        }

        override fun onSizeChanged(width: Int, height: Int) {
            resolutionLiveData.value = width to height
        }

        // Stores the finished chunk with the speed in effect now. The chunk is added before
        // updateRecordedDuration so that cameraHelper receives the total that includes it. The
        // segment list is then republished as the durations of all chunks in order.
        override fun onRecordingFinished(videoFile: File, millisecondsVideo: Long) {
            recordingSession.add(
                    CameraVideoDetails(millisecondsVideo, getSpeed(), videoFile.toUri())
            )
            updateRecordedDuration()
            segmentsLiveData.value = recordingSession
                    .videos
                    .map {
                        it.durationMs
                    }
        }

        override fun onPreviewCaptured(picture: Bitmap) {
            showPhoto(picture)
        }

        override fun onStatus(status: Int) {
            segmentCountLiveData.value = status
        }

        override fun onVideoSaved(debugText: String) {
            debugMessageLiveData.value = debugText
        }

        override fun onFrameMetadata(status: Int, imageSize: Size, timestamp: Long, matrix: FloatArray) {}

        // The message is wrapped in an Exception and posted to exceptionLiveData, which is the
        // effect handler's own errors LiveData, so the handler's observers see it too.
        override fun onFilePath(errorMessage: String) {
            exceptionLiveData.value = ConsumableValue(Exception(errorMessage))
        }

        override fun onTorchChanged(isTorchEnabled: Boolean) {
            isRecordingLiveData.value = isTorchEnabled
        }

        override fun onError(error: Throwable) {
            errorEventLiveData.value = ConsumableValue(error)
        }

    }

    internal val mediaStateLiveData = MutableLiveData<ConsumableValue<MediaState>>()

    // Built during construction, after previewSpec has been initialised above it, with the first
    // layout preselected. Moving this declaration above previewSpec would make buildSettingsItems
    // read an uninitialised property.
    private val settingsItemsLiveData = MutableLiveData<List<CheckableItem<ShapeBuilder>>>(
            buildSettingsItems(
                    selectedPosition = 0
            )
    )
    // Shared with checkableThumbsHolder: the holder's thumbs LiveData is exposed unchanged.
    private val thumbsListLiveData: LiveData<List<Thumb>> = checkableThumbsHolder.thumbs

    private val sessionStateLiveData = MutableLiveData<TimerState>()

    // Registered with observeForever in bindSurface and removed in disposeCameraSession. When
    // picture-in-picture is usable, it applies the draw plan of the selected layout. If no layout
    // is selected, it returns and leaves the previous plan in place. When picture-in-picture is
    // not usable, it always sets DrawPlan.NONE.
    private val thumbsObserver = Observer<List<CheckableItem<ShapeBuilder>>> {
        if (canUsePip()) {
            val drawPlan = it.firstOrNull { item ->
                item.isSelected
            }?.item?.createDrawPlan() ?: return@Observer
            cameraHelper.setDrawPlan(drawPlan)
        } else {
            cameraHelper.setDrawPlan(DrawPlan.EMPTY)
        }

    }

    private val uiStateLiveData = MutableLiveData(EditorMode.NORMAL)
    internal val photoLiveData = MutableLiveData<ConsumableValue<Bitmap>>()
    internal val videoSavedEvent = MutableLiveData<ConsumableValue<Unit>>()
    private val photoResultLiveData = MutableLiveData<ConsumableValue<Pair<MediaResource?, Uri?>>>()
    private val recordingErrorLiveData = MutableLiveData<ConsumableValue<RecordingError>>()
    // This field and the ones up to arEffectsActiveLiveData, effectsLiveData and
    // speedStateLiveData are the effect handler's own LiveData instances, not copies, so values
    // written on either side are visible to both.
    private val exceptionLiveData: MutableLiveData<ConsumableValue<Exception>> = arEffectHandler.errors
    private val recordingLiveData: MutableLiveData<Boolean> = arEffectHandler.hasSelectedEffect
    private val arEffectsLoadedLiveData: MutableLiveData<ConsumableValue<Boolean>> = arEffectHandler.loading

    private val isPlayingLiveData: MutableLiveData<Boolean> = arEffectHandler.playing

    private val arEffectsActiveLiveData: MutableLiveData<ConsumableValue<Boolean>> = arEffectHandler.effectAllowed
    private val effectsLiveData: MutableLiveData<List<CheckableArEffect>> = arEffectHandler.arEffects
    internal val speedStateLiveData: MutableLiveData<EffectState?> = arEffectHandler.effectState
    private val isTooShortLiveData = MutableLiveData<ConsumableValue<Boolean>>()
    private val isTooLongLiveData = MutableLiveData<ConsumableValue<Boolean>>()
    private val errorEventLiveData = MutableLiveData<ConsumableValue<Throwable>>()
    private val finishEventLiveData = MutableLiveData<ConsumableValue<Unit>>()
    // Starts at DEFAULT_SPEED. getSpeed throws if the value is ever set to null, and
    // canStartRecording treats any other value as a reason to allow recording.
    private var speedLiveData = MutableLiveData(DEFAULT_SPEED)
    private val isMicMutedLiveData = MutableLiveData(false)
    private val segmentsLiveData = MutableLiveData<List<Long>>()
    private val segmentCountLiveData = MutableLiveData<Int>()
    private val progressLiveData = MutableLiveData<Int>()
    private val debugMessageLiveData = MutableLiveData<String>()
    private val resolutionLiveData = MutableLiveData<Pair<Int, Int>>()
    private val isRecordingLiveData = MutableLiveData<Boolean>()
    private val timeLeftLiveData = MutableLiveData<Int>()
    internal val permissionLiveData = MutableLiveData<ConsumableValue<EditorSessionState>>()
    internal val cameraStatusLiveData = MutableLiveData<ConsumableValue<SavedSession>>()
    private val fileStorage = MediaFileNameHelper()
    private val checkableEffectsLiveData: MutableLiveData<List<CheckableArEffect>> = arEffectHandler.checkableEffects
    // Shared with audioTrackHolder, so addAudioTrack changes what observers of this LiveData
    // receive.
    private val selectedTrackLiveData: LiveData<TrackData> = audioTrackHolder.trackLiveData

    private var selectedTrackData: TrackData? by ActiveEffectObserver(null, this)

    // The setter stores the facing, persists it through cameraFacingManager and switches the live
    // camera through cameraHelper, in that order. The initial value comes from the manager.
    var cameraSource: CameraFacing = cameraFacingManager.cameraFacing
        set(value) {
            field = value
            cameraFacingManager.cameraFacing = value
            cameraHelper.setCameraFacing(value)
        }

    // Must stay below the declaration of isMicMutedLiveData, because initializers run in source
    // order and setMicMuted writes to that field. The default set here can later be overridden by
    // the picture-in-picture rule or by updateSelectedTrack.
    init {
        setMicMuted(muteMicConfig.muteByDefault)
    }

    fun setMicEnabled(enabled: Boolean) {
        cameraHelper.setMicEnabled(enabled)
    }

    // Computes (minimum chunk duration minus duration) multiplied by the current speed, rounded to
    // the nearest millisecond. For example, minimum 3000, duration 1000 and speed 2.0 give 4000.
    // It throws if the speed is unset.
    fun toSegmentDuration(duration: Int) =
            ((cameraConfig.minRecordedChunkVideoDurationMs - duration) * getSpeed()).roundToLong()

    // When the config supports muting, capture is allowed unless the mute flag is true; an unset
    // flag counts as not muted. Otherwise capture is allowed only while no music source is loaded
    // in the player.
    private fun canCaptureAudio() =
            if (cameraConfig.supportsMuteMic) {
                !(isMicMutedLiveData.value ?: false)
            } else {
                !hasAudioSource()
            }

    // Requires both the license flag and a parsed picture-in-picture source. Evaluating it can
    // trigger the lazy parse and its mute side effect.
    fun canUsePip() = EditorLicenseManager.getLicense().supportsPip && pipSourceParams != null

    // Returns null for Uri.EMPTY or for any validation result other than VALID_FILE. Only a valid
    // file has its duration read, and that duration later caps maxRecordDurationMs.
    private fun parsePipSource(uri: Uri): PipSourceParams? {
        if (uri == Uri.EMPTY || videoValidator.validate(uri) != FileStatus.VALID_FILE) {
            return null
        }
        val durationMs = DurationExtractor().getDuration(context, uri)
        return PipSourceParams(uri, durationMs)
    }

    private fun hasAudioSource() = audioPlayer.isReady()

    private fun setAudioSource(fileUri: Uri) = audioPlayer.prepareTrack(fileUri)

    private fun resetAudio() = audioPlayer.reset()

    fun pauseAudio() = audioPlayer.pause()

    // The same repeat flag decides both whether the player loops and how calculateDuration turns
    // the recorded time into a playback position.
    fun startAudioRecording() {
        val repeat = musicPlaybackParams.activated
        audioPlayer.play(repeat, calculateDuration(repeat))
    }

    fun startPlayback() {
        viewModelScope.launch(CoroutineDispatchers.ioDispatcher) {
            CancelBeautyEffectCoroutine(this@CameraViewModel, this)()
        }
    }

    // Throws IllegalStateException when the speed LiveData holds null, so every caller assumes a
    // speed was set.
    fun getSpeed() = speedLiveData.value
            ?: throw IllegalStateException("'speed' must be set!")

    private fun getResourcePath() = fileStorage.createFileName()

    internal suspend fun finishSession() {
        videoTypeSessionSerializer.clearSession()
    }

    // Returns false only when nothing is set up: no mask, no color effect, an empty session, the
    // default speed and no music source, together with a timer state that is not active. An unset
    // timer state counts as not active. Any one configured item returns true without checking the
    // timer.
    fun canStartRecording(): Boolean {
        if (!arEffectHandler.hasCustomEffect()
                && !arEffectHandler.isColorEffectSelected()
                && recordingSession.isEmpty
                && speedLiveData.value == DEFAULT_SPEED
                && !hasAudioSource()
        ) {
            val timerActive = sessionStateLiveData
                    .value
                    ?.let {
                        TimerStateUtils.isActive(
                                it
                        )
                    }
            if (timerActive != true) {
                return false
            }
        }
        return true
    }

    // With a selected track, the result is the recorded total, or, when fragmentComposition is
    // true and the recording covers the track at least once, the remainder after whole loops. For
    // example, a 10000 ms track with 25000 ms recorded gives 5000 with looping and 25000 without.
    // With no track, or when the duration lookup throws IllegalArgumentException, it returns
    // recordingSession.recordedDurationMs.
    private fun calculateDuration(fragmentComposition: Boolean): Long {
        val trackData = selectedTrackData
        var duration: Long? = null
        if (trackData != null) {
            try {
                val trackDuration = DurationExtractor(false).getDurationFromFile(
                        trackData.uri.toFile()
                )

                val recordedTotalDuration = recordingSession.recordedTotalDurationMs
                val extraDuration = recordedTotalDuration / trackDuration

                duration = if (fragmentComposition && extraDuration >= 1)
                    (recordedTotalDuration % trackDuration).absoluteValue
                else
                    recordedTotalDuration
            } catch (e: IllegalArgumentException) {
                Log.w("CameraViewModel", "DurationExtractor exception: ${e.message}")
            }
        }
        return duration ?: recordingSession.recordedDurationMs
    }

    // Requires draftManager.drafts to hold a value, because the non-null assertion throws
    // otherwise. It is true only for more than one draft while the draft dialog has not been
    // disabled.
    fun hasMultipleSegments() =
            (draftManager.itemsFlow.value.size > 1) && !cameraPreference.isDraftDialogDisabled()

    fun disableDraftDialog() {
        cameraPreference.setDraftDialogDisabled(true)
    }

    // The clips of a restored session (an opened draft's) become the recorded chunks, published as
    // onRecordingFinished publishes a new one.
    fun restoreRecording(state: EditorSessionState) {
        recordingSession.clear()
        state.resources.forEach { recordingSession.add(CameraVideoDetails(it.durationMs, it.speed, it.fileUri)) }
        updateRecordedDuration()
        segmentsLiveData.value = recordingSession.videos.map { it.durationMs }
    }

    // The last recorded chunk leaves the session, its file is deleted, and the rest is published
    // as onRecordingFinished publishes it.
    fun deleteLastRecording() {
        val video = recordingSession.removeLast() ?: return
        deleteFile(video.fileUri.toFile())
        updateRecordedDuration()
        segmentsLiveData.value = recordingSession.videos.map { it.durationMs }
    }

    // Resets the recording effects first, then empties the session.
    fun finishRecording() {
        arEffectHandler.resetRecordingEffects()
        recordingSession.clear()
    }

    // Unlike most launches in this class, this one runs on the main dispatcher.
    private fun launchInit() {
        viewModelScope.launch(Dispatchers.Main) {
            LoadLastGalleryResourceCoroutine(this@CameraViewModel, this)()
        }
    }

    // Keeps the index of the selected layout across a rebuild. No list, or no selected item, falls
    // back to index 0 so that one layout is always selected afterwards.
    private fun refreshSettingsItems() {
        val selectedItemPos = settingsItemsLiveData.value
                ?.indexOfFirst {
                    it.isSelected
                } ?: -1
        settingsItemsLiveData.value = buildSettingsItems(
                selectedPosition = selectedItemPos.coerceAtLeast(0)
        )
    }

    fun setSessionState(timerState: TimerState) {
        sessionStateLiveData.value = timerState
    }

    // Counterpart of bindSurface. Removing the observer stops changes to the layout items from
    // reaching the released camera.
    fun disposeCameraSession() {
        cameraHelper.release()
        settingsItemsLiveData.removeObserver(thumbsObserver)
    }

    // Allows the slideshow only if its duration fits in the time left. For example, with a maximum
    // of 60000 and 50000 recorded, 8000 passes and 12000 posts NO_TIME and returns false.
    fun checkTime(): Boolean {
        val recordedDuration = recordingSession.recordedDurationMs
        val maxDuration = maxRecordDurationMs
        val enoughTime = slideshowVideoDurationProvider.durationMs <= maxDuration - recordedDuration
        if (!enoughTime) {
            recordingErrorLiveData.value =
                    ConsumableValue(RecordingError.NO_TIME)
        }
        return enoughTime
    }

    // Asks the session helper whether storage can hold the slideshow duration, and posts NO_SPACE
    // when it cannot.
    fun checkSpace(): Boolean {
        val hasSpace = cameraSessionHelper.hasEnoughSpace(slideshowVideoDurationProvider.durationMs)
        if (!hasSpace) {
            recordingErrorLiveData.value =
                    ConsumableValue(RecordingError.NO_SPACE)
        }
        return hasSpace
    }

    // Both conditions must hold: at least one minimum chunk must still fit under the cap, and the
    // storage budget must exceed the minimum chunk. For example, with a cap of 60000, a minimum
    // chunk of 3000 and 56000 recorded, 56000 < 57000 passes the first test. Any failure,
    // including a budget that is still 0, posts NO_TIME.
    fun canRecordChunk(): Boolean {
        val canRecord = recordingSession.recordedDurationMs < maxRecordDurationMs - minChunkDurationMs &&
                isMaxDurationReached()
        if (!canRecord) {
            recordingErrorLiveData.value = ConsumableValue(RecordingError.NO_TIME)
        }
        return canRecord
    }

    // Decoding the frame buffer is handed to a coroutine on the io dispatcher, so the camera
    // callback returns immediately.
    fun onPhotoCaptured(photo: ByteBuffer, photoWidth: Int, photoHeight: Int) {
        viewModelScope.launch(CoroutineDispatchers.ioDispatcher) {
            ProcessPhotoBufferCoroutine(photoWidth, photoHeight, photo, this@CameraViewModel).run()
        }
    }


    fun showPhoto(picture: Bitmap) {
        photoLiveData.value = ConsumableValue(picture)
    }

    // The maker calls back with the created resource and its URI, and the pair is posted once
    // through photoResultLiveData.
    fun makeVideoFromPhoto(picture: Bitmap) {
        imageToVideoMaker.createVideo(picture) { resource, uri ->
            photoResultLiveData.value = ConsumableValue(resource to uri)
        }
    }

    // True for either effects panel, mask or color, being open.
    val isEffectsMode
        get() = (uiStateLiveData.value == EditorMode.TOGGLE_COLOR_EFFECTS ||
                uiStateLiveData.value == EditorMode.TOGGLE_MASKS)
    val isNormalState
        get() = uiStateLiveData.value == EditorMode.NORMAL
    val isSpeedOptionsOpen get() = uiStateLiveData.value == EditorMode.SPEED_OPTIONS_OPEN

    fun setViewport(width: Float, height: Float, safeAreaBottom: Int, safeAreaTop: Int) {
        arEffectHandler.sdkManager.setViewport(width, height, safeAreaBottom, safeAreaTop, false)
    }

    fun isEffectsReady() = arEffectHandler.isSdkReady()

    // Only size changes matter here. Each surfaceChanged copies the new size into previewSpec,
    // whose setter rebuilds the layout items only when the spec actually changes.
    private fun attachSurfaceCallback(
            surfaceView: SurfaceView
    ) {
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                previewSpec = previewSpec.copy(
                        surfaceSize = Size(width, height)
                )
            }

            override fun surfaceCreated(holder: SurfaceHolder) {}
            override fun surfaceDestroyed(holder: SurfaceHolder) {}
        })
    }

    // Negative when the recorded total already exceeds maxRecordDurationMs.
    val remainingDurationMs get() = maxRecordDurationMs - recordingSession.recordedDurationMs
    // A parsed picture-in-picture source takes precedence and caps the config maximum at its own
    // duration. Otherwise, repeat mode uses the config maximum, and non-repeat mode also caps it
    // by pipDurationMs when that is non-zero. For example, with a config value of 60000, a 45000
    // ms source gives 45000; with no source, repeat off and pipDurationMs 30000, it gives 30000.
    val maxRecordDurationMs: Long
        get() {
            val duration = cameraConfig.maxRecordedTotalVideoDurationMs
            return pipSourceParams
                    ?.durationMs
                    ?.let {
                        min(duration, it)
                    } ?: when (musicPlaybackParams.activated) {

                true -> duration
                else -> {
                    if (pipDurationMs == 0L) duration
                    else min(duration, pipDurationMs)
                }
            }
        }

    fun toggleEffect(checkableEffect: CheckableArEffect) {
        arEffectHandler.toggleEffect(checkableEffect)
    }


    // Only an EffectBackgroundProvider state with a selected thumb yields Selected. Every other
    // case yields Idle.
    internal fun resolveState(state: EffectState): StateResult {
        return when (state) {
            is EffectBackgroundProvider ->
                checkableThumbsHolder
                        .selectedItem
                        ?.let {
                            StateResult.Selected(it)
                        } ?: StateResult.Idle
            else -> StateResult.Idle
        }
    }

    // Applies the action to the selected layout only and publishes a new list. A null list stays
    // null.
    fun updateSettingsItem(action: ActionHandler) {
        val settingsList = settingsItemsLiveData.value
        settingsItemsLiveData.value =
                settingsList
                        ?.map { checkableAdapterDataItem ->
                            if (checkableAdapterDataItem.isSelected) {
                                CheckableItem(
                                        checkableAdapterDataItem.item.withAction(action),
                                        true
                                )
                            } else checkableAdapterDataItem
                        }
    }

    // Does nothing when the item is already the selected one. An item that is not in the list
    // gives position -1, and the rebuild then selects nothing unless nothing was selected before,
    // in which case both indexes are -1 and it returns early.
    fun selectSettingsItem(newSelectedItem: ShapeBuilder) {
        val settingsList = settingsItemsLiveData.value ?: emptyList<CheckableItem<ShapeBuilder>>()

        val currentSelectedPosition = settingsList.indexOfFirst {
            it.isSelected
        }

        val newSelectedPosition = settingsList.indexOfFirst {
            it.item == newSelectedItem
        }

        if (currentSelectedPosition == newSelectedPosition) return

        settingsItemsLiveData.value = buildSettingsItems(
                selectedPosition = newSelectedPosition
        )
    }

    fun loadMediaLibrary() {
        viewModelScope.launch(CoroutineDispatchers.ioDispatcher) {
            ClearLastSessionCoroutine(this@CameraViewModel, this)()
        }
    }

    // An opened draft's copy (one with a parent) left without Update goes, and a new empty draft
    // becomes the current one.
    fun discardOpenedDraft() {
        if (draftManager.currentFlow.value.parent == null) return
        viewModelScope.launch(CoroutineDispatchers.ioDispatcher) {
            DiscardLastSessionCoroutine(this@CameraViewModel, this)()
        }
    }

    fun importGalleryMedia(galleryResource: ContentItem) {
        viewModelScope.launch(CoroutineDispatchers.ioDispatcher) {
            SelectBgSeparationCoroutine(this@CameraViewModel, galleryResource).run()
        }
    }

    fun saveGalleryResource(galleryResource: ContentItem) {
        viewModelScope.launch(CoroutineDispatchers.ioDispatcher) {
            ToggleBgSeparationCoroutine(this@CameraViewModel, galleryResource, this)()
        }
    }

    // The mask and color modes act as toggles: asking for the current mode returns to NORMAL, and
    // asking for the other one switches to it. For example, TOGGLE_MASKS while in TOGGLE_MASKS
    // gives NORMAL, and TOGGLE_MASKS while in TOGGLE_COLOR_EFFECTS gives TOGGLE_MASKS. Every other
    // mode is set as given.
    fun toggleUiState(updateState: EditorMode) {
        val newUiState = uiStateLiveData.value
        uiStateLiveData.value = when (updateState) {
            EditorMode.TOGGLE_MASKS -> {
                when (updateState) {
                    newUiState -> EditorMode.NORMAL
                    else -> EditorMode.TOGGLE_MASKS
                }
            }
            EditorMode.TOGGLE_COLOR_EFFECTS -> {
                when (updateState) {
                    newUiState -> EditorMode.NORMAL
                    else -> EditorMode.TOGGLE_COLOR_EFFECTS
                }
            }
            else -> updateState
        }
    }

    // NORMAL mode passes the constructor's initialMode as the photo mode, FEATURE_BACKGROUND
    // passes a fixed 1, and any other mode gets an empty bundle.
    fun createMediaPicker(context: Context, mode: ItemMode): HostedComponent.UiState<List<Uri>>? {
        val bundle = when (mode) {
            ItemMode.NORMAL ->
                ItemBundleFactory.createBundle(
                        mode, photoMode = initialMode
                )
            ItemMode.FEATURE_BACKGROUND ->
                ItemBundleFactory.createBundle(
                        mode, photoMode = 1
                )
            else -> bundleOf()
        }
        return mediaContentProvider.prepareState(context, bundle)
    }

    // The picker receives the current track, if any, and the minimum total duration.
    fun createTrackPicker(context: Context, trackData: TrackData?): HostedComponent.UiState<TrackData>? {
        val bundle = ActionBundleFactory.create(
                ActionTarget.ALL,
                trackData,
                minTotalDurationMs
        )
        return musicTrackProvider.prepareState(context, bundle)
    }

    // Both pickers hold the host only weakly. The effect handler is bound to viewModelScope here,
    // so its work is cancelled when the view model is cleared.
    fun attachHostFragment(hostFragment: WeakReference<Fragment>) {
        mediaContentProvider.attachHost(hostFragment)
        musicTrackProvider.attachHost(hostFragment)
        arEffectHandler.prepareData(viewModelScope)
    }

    fun pickMediaIntent(
            fragmentRef: WeakReference<Fragment>,
            intentData: Intent,
            onResult: (List<Uri>) -> Unit
    ) {
        mediaContentProvider.dispatchIntent(fragmentRef, intentData, onResult)
    }

    fun pickTrackIntent(
            fragmentRef: WeakReference<Fragment>,
            intentData: Intent,
            onResult: (TrackData?) -> Unit
    ) {
        musicTrackProvider.dispatchIntent(fragmentRef, intentData, onResult)
    }

    internal fun saveVideo() {
        viewModelScope.launch(CoroutineDispatchers.ioDispatcher) {
            UpdateCurrentSessionCoroutine(this@CameraViewModel, this)()
        }
    }

    fun resetRecording() {
        viewModelScope.launch(CoroutineDispatchers.ioDispatcher) {
            PrepareResourcesCoroutine(this@CameraViewModel).run()
        }
    }

    fun refreshPipSource() {
        viewModelScope.launch(CoroutineDispatchers.ioDispatcher) {
            OnEffectActivatedCoroutine(this@CameraViewModel, this)()
        }
    }

    // The surface callback is attached before camera init so that the first size change is caught.
    // A consumed camera status leads to saveVideo. A missing or unconsumed status is consumed if
    // present, and the last session is then loaded. The picture-in-picture video falls back to
    // Uri.EMPTY when there is no source. observeForever delivers the current layout list at once
    // when one is set, so the draw plan is applied immediately.
    fun bindSurface(surfaceView: SurfaceView) {
        attachSurfaceCallback(surfaceView)
        val previewSize = mediaSizeResolver.getPreviewSize()
        cameraHelper.init(
                surfaceView,
                cameraListener,
                previewSize,
                hardwareClassProvider.getHardwareClass(),
                cameraSource
        )

        when {
            cameraStatusLiveData.value?.isConsumed == true -> {
                saveVideo()
            }
            else -> {
                cameraStatusLiveData.value?.consume()
                loadLastMedia(ignoreSession = false)
            }
        }

        cameraHelper.setPipVideo(pipSourceParams?.videoUri ?: Uri.EMPTY)
        settingsItemsLiveData.observeForever(thumbsObserver)
    }

    fun loadLastMedia(ignoreSession: Boolean) {
        viewModelScope.launch(CoroutineDispatchers.ioDispatcher) {
            LoadLastSessionCoroutine(this@CameraViewModel, ignoreSession, this)()
        }
    }

    fun applyMask(path: String?) {
        viewModelScope.launch(CoroutineDispatchers.ioDispatcher) {
            ApplyLutEffectCoroutine(this@CameraViewModel, path, this)()
        }
    }

    fun loadArEffect(arEffect: ArEffect) {
        viewModelScope.launch(CoroutineDispatchers.ioDispatcher) {
            ApplyMaskEffectCoroutine(this@CameraViewModel, arEffect, this)()
        }
    }

    fun onGalleryResourceSelected(galleryResource: ContentItem) {
        viewModelScope.launch(CoroutineDispatchers.ioDispatcher) {
            ApplySelectedBackgroundCoroutine(this@CameraViewModel, galleryResource, this)()
        }
    }


    // The last-gallery-resource load runs only when isRecording is true.
    fun setRecordingMode(lensOrientation: Boolean, isRecording: Boolean) {
        cameraHelper.setLensOrientation(lensOrientation)
        if (isRecording) {
            launchInit()
        }
    }

    fun setMaskIntensity(progress: Int) {
        arEffectHandler.sdkManager.setMaskIntensity(progress)
    }


    fun setFlashEnabled(enabled: Boolean) {
        arEffectHandler.setFlashEnabled(enabled)
    }

    private fun clearEffects() {
        arEffectHandler.clearEffects()
    }

    private fun restoreEffects() {
        viewModelScope.launch(CoroutineDispatchers.ioDispatcher) {
            RestoreEffectsCoroutine(this@CameraViewModel, this)()
        }
    }

    // Clearing is synchronous through the handler, while restoring runs in a coroutine on the io
    // dispatcher.
    fun setEffectsCleared(cleared: Boolean) {
        if (cleared) {
            clearEffects()
        } else {
            restoreEffects()
        }
    }

    // Sends the session's recorded duration, not the loop-adjusted value from calculateDuration.
    fun updateRecordedDuration() {
        cameraHelper.setRecordedDuration(recordingSession.recordedDurationMs)
    }

    // availableBytes times 8 gives bits, so RecordingParams.getTotalBitrate is divided into it as bits per
    // second, and the multiplication is done in Float.
    fun calculateMaxDuration() {
        // seconds of video that fit into 80% of the free storage at the current bitrate
        val availableSeconds = floor(
                StatFs(cameraSessionHelper.storageDir.path)
                        .availableBytes * 8f / RecordingParams.getTotalBitrate(
                        mediaSizeResolver.getPreviewSize(),
                        getSpeed()
                ) * 0.8f
        ).toLong()
        // For example, 1,000,000,000 free bytes at 8,000,000 bits per second give 1000 s, and 80
        // percent of that is 800 s, stored as 800000 ms.
        maxDurationMs = TimeUnit.MILLISECONDS.convert(
                availableSeconds,
                TimeUnit.SECONDS
        )
    }

    fun setPipDuration(durationMs: Long) {
        pipDurationMs = durationMs
    }

    fun setLimitDurationMs(limit: Long) {
        limitDurationMs = limit
    }

    // Despite the name, this is true while the storage budget is still larger than one minimum
    // chunk.
    fun isMaxDurationReached() = maxDurationMs > minChunkDurationMs

    // Compares against the storage budget maxDurationMs and always republishes the result, whether
    // it is true or false.
    fun checkMinDuration(zoom: Int): Boolean {
        val restricted = zoom >= maxDurationMs
        isTooShortLiveData.value = ConsumableValue(restricted)
        return restricted
    }

    // Restricted once the value reaches the remaining time, or reaches limitDurationMs when a
    // limit is set. For example, with 20000 ms remaining and a limit of 15000, 15000 is
    // restricted; with the limit at 0, only 20000 or more would be.
    fun checkMaxDuration(zoom: Int): Boolean {
        val restricted = zoom >= remainingDurationMs ||
                (limitDurationMs != 0L && zoom >= limitDurationMs)
        isTooLongLiveData.value = ConsumableValue(restricted)
        return restricted
    }

    val isShowPreview get() = showPreview

    fun setSpeed(value: Float) {
        speedLiveData.value = value
    }

    fun setMicMuted(isMuted: Boolean) {
        isMicMutedLiveData.value = isMuted
    }

    fun setEffectChecked(checkableEffect: CheckableArEffect) {
        arEffectHandler.applyCheckableEffect(checkableEffect)
    }

    // The coroutine runs on the io dispatcher, so it is not ordered against the synchronous
    // startRecording call below. The output name comes from fileStorage, and the speed must
    // already be set.
    fun startRecording() {
        viewModelScope.launch(CoroutineDispatchers.ioDispatcher) {
            StartVideoRecordingCoroutine(this@CameraViewModel).run()
        }
        // No capture when canCaptureAudio is false. Echo cancelling is used when music or a
        // picture-in-picture video may play into the microphone. Plain capture is used otherwise.
        val audioCaptureMode = when {
            !canCaptureAudio() -> AudioCaptureMode.NO_CAPTURE
            hasAudioSource() || canUsePip() -> AudioCaptureMode.CAPTURE_WITH_ECHO_CANCELER
            else -> AudioCaptureMode.CAPTURE
        }

        arEffectHandler.sdkManager
                .startRecording(
                        cameraSessionHelper.storageDir,
                        getResourcePath(),
                        audioCaptureMode,
                        getSpeed()
                )
    }

    // External music and tap-to-photo are both disabled whenever picture-in-picture is usable.
    fun canUseExternalMusic() =
            cameraConfig.supportsExternalMusic && !canUsePip()
    fun canTakePhoto() =
            cameraConfig.takePhotoOnTap && !canUsePip()


    fun applyArEffect(checkableArEffect: CheckableArEffect) {
        arEffectHandler.downloadEffect(checkableArEffect, viewModelScope)
    }

    fun selectArEffect(checkableArEffect: CheckableArEffect) {
        arEffectHandler.selectEffect(checkableArEffect)
    }

    fun toggleArEffect(checkableArEffect: CheckableArEffect) {
        arEffectHandler.toggleArEffect(checkableArEffect)
    }

    fun cancelMask() {
        viewModelScope.launch(CoroutineDispatchers.ioDispatcher) {
            CancelMaskCoroutine(this@CameraViewModel, this)()
        }
    }

    fun cancelLut() {
        viewModelScope.launch(CoroutineDispatchers.ioDispatcher) {
            CancelLutCoroutine(this@CameraViewModel, this)()
        }
    }

    fun getTouchListener(): View.OnTouchListener? =
            arEffectHandler.sdkManager.camera.getTouchListener()

    fun selectTrack(trackData: TrackData?) {
        viewModelScope.launch(CoroutineDispatchers.ioDispatcher) {
            SetActiveAudioTrackCoroutine(this@CameraViewModel, trackData).run()
        }
    }

    // Stops the camera synchronously, continues the teardown in a coroutine and clears the
    // per-recording limit.
    fun finishAndReset() {
        cameraHelper.stopRecording()
        viewModelScope.launch(CoroutineDispatchers.ioDispatcher) {
            StopVideoRecordingCoroutine(this@CameraViewModel).run()
        }
        limitDurationMs = 0
    }

    fun toggleFlashlight() {
        cameraHelper.toggleFlashlight()
    }

    fun takePhoto() {
        cameraHelper.takePhoto()
    }

    // A null URI or a null lookup result both fall back to EmptyFile.
    fun resolveGalleryResource(fileUri: Uri?): ContentItem = fileUri
            ?.let {
                simpleMediaDataProvider.getMediaData(it)
            } ?: EmptyFile()

    fun addAudioTrack(track: TrackData?) {
        audioTrackHolder.setTrack(track)
    }

    fun deleteFile(fileToDelete: File) {
        viewModelScope.launch(CoroutineDispatchers.ioDispatcher) {
            DeleteFileCoroutine(fileToDelete, this)()
        }
    }

    // Keeps the player in step with the selection: null clears the player and anything else loads
    // the track's URI.
    private fun syncAudioTrack(trackData: TrackData?) {
        if (trackData == null)
            resetAudio()
        else
            setAudioSource(trackData.uri)
    }

    // Returns false for the track that is already selected, leaving the player and the mute state
    // untouched. Any other value sets the mute only when the config asks for it and the track is
    // non-null, so clearing the track always unmutes and replaces any earlier picture-in-picture
    // mute.
    fun updateSelectedTrack(trackData: TrackData?): Boolean {
        if (selectedTrackData == trackData) return false
        selectedTrackData = trackData
        syncAudioTrack(trackData)
        setMicMuted(muteMicConfig.muteWithAudioTrack && trackData != null)
        return true
    }

    val outputUri: Uri
        get() = cameraSessionHelper.outputUri

    // Releases the effect handler before the base class clears its scope.
    override fun onCleared() {
        arEffectHandler.stopObserving()
        super.onCleared()
    }

    // Returns one multi-line text block listing the config values, one per line.
    fun describeConfig(): String {
        return "CameraConfig {\n    minRecordedTotalVideoDurationMs: " + cameraConfig.minRecordedTotalVideoDurationMs +
                "\n    maxRecordedTotalVideoDurationMs: " + cameraConfig.maxRecordedTotalVideoDurationMs +
                "\n    supportsFlashlight: " + cameraConfig.supportsFlashlight +
                "\n    supportsMultiRecords: " + cameraConfig.supportsMultiRecords +
                "\n    takePhotoOnTap: " + cameraConfig.takePhotoOnTap +
                "\n    supportsDurationTimeline: " + cameraConfig.supportsDurationTimeline +
                "\n    supportsSpeedRecording: " + cameraConfig.supportsSpeedRecording +
                "\n    supportsExternalMusic: " + cameraConfig.supportsExternalMusic +
                "\n    minRecordedChunkVideoDurationMs: " + cameraConfig.minRecordedChunkVideoDurationMs +
                "\n    fenriroMaskBeauty: " + cameraConfig.fenriroMaskBeauty +
                "\n    fenriroMasksAssetsPath: " + cameraConfig.fenriroMasksAssetsPath +
                "\n    fenriroColorEffectsAssetsPath: " + cameraConfig.fenriroColorEffectsAssetsPath +
                "\n    textOnMaskColorCountOnPage: " + cameraConfig.textOnMaskColorCountOnPage +
                "\n}"
    }

    // These getters return the same instances the class writes to. Where the type is
    // MutableLiveData, callers can also post values into the shared state.
    fun getCheckableEffectsLiveData(): MutableLiveData<List<CheckableArEffect>> = checkableEffectsLiveData
    fun getThumbsListLiveData(): LiveData<List<Thumb>> = thumbsListLiveData

    fun getOpenCameraSettings(): MutableLiveData<ConsumableValue<EditorSessionState>> =
        permissionLiveData

    fun getRecordingErrorLiveData(): MutableLiveData<ConsumableValue<RecordingError>> =
        recordingErrorLiveData

    fun getPhotoResultLiveData(): MutableLiveData<ConsumableValue<Pair<MediaResource?, Uri?>>> =
        photoResultLiveData

    fun getMediaStateLiveData(): MutableLiveData<ConsumableValue<MediaState>> = mediaStateLiveData

    fun getCameraStatusLiveData(): MutableLiveData<ConsumableValue<SavedSession>> = cameraStatusLiveData

    fun getPlayingLiveData(): MutableLiveData<Boolean> = isPlayingLiveData

    fun getHasSelectedEffectLiveData(): MutableLiveData<Boolean> = recordingLiveData

    fun getEffectAllowedLiveData(): MutableLiveData<ConsumableValue<Boolean>> = arEffectsActiveLiveData

    fun getSettingsItemsLiveData(): LiveData<List<CheckableItem<ShapeBuilder>>> = settingsItemsLiveData

    fun getTooShortLiveData(): MutableLiveData<ConsumableValue<Boolean>> = isTooShortLiveData

    fun getTooLongLiveData(): MutableLiveData<ConsumableValue<Boolean>> = isTooLongLiveData

    fun getSegmentCountLiveData(): LiveData<Int> = segmentCountLiveData

    fun getFinishEventLiveData(): LiveData<ConsumableValue<Unit>> = finishEventLiveData

    fun getUiStateLiveData(): MutableLiveData<EditorMode> = uiStateLiveData

    fun getSelectedTrackLiveData(): LiveData<TrackData> = selectedTrackLiveData

    fun getPhotoLiveData(): MutableLiveData<ConsumableValue<Bitmap>> = photoLiveData

    fun getEffectStateLiveData(): MutableLiveData<EffectState?> = speedStateLiveData

    fun getSessionStateLiveData(): LiveData<TimerState> = sessionStateLiveData

    fun getLoadingLiveData(): MutableLiveData<ConsumableValue<Boolean>> = arEffectsLoadedLiveData

    fun getErrorEventLiveData(): LiveData<ConsumableValue<Throwable>> = errorEventLiveData

    fun getSpeedLiveData(): LiveData<Float> = speedLiveData

    fun getIsRecordingLiveData(): LiveData<Boolean> = isRecordingLiveData

    fun getProgressLiveData(): LiveData<Int> = progressLiveData

    fun getTimeLeftLiveData(): LiveData<Int> = timeLeftLiveData

    fun getSegmentsLiveData(): LiveData<List<Long>> = segmentsLiveData

    fun getMicMutedLiveData(): LiveData<Boolean> = isMicMutedLiveData

    fun getResolutionLiveData(): LiveData<Pair<Int, Int>> = resolutionLiveData

    fun getArEffectsLiveData(): MutableLiveData<List<CheckableArEffect>> = effectsLiveData

    fun getVideoSavedEventLiveData(): MutableLiveData<ConsumableValue<Unit>> = videoSavedEvent

    fun getDebugMessageLiveData(): LiveData<String> = debugMessageLiveData

    fun getExceptionLiveData(): MutableLiveData<ConsumableValue<Exception>> = exceptionLiveData

    companion object {
        /**
         * The 1x speed value. canStartRecording compares the current speed against it to decide
         * whether speed counts as configured.
         */
        private val DEFAULT_SPEED = CameraSpeed.X1.speed.value
    }
}
