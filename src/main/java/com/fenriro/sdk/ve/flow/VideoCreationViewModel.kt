/*
 * Turns gallery pictures and videos picked by the user into video records for the editor, and
 * gives the hosting screens access to export, drafts, camera and player. The main path is
 * processSelectedResources. On the IO dispatcher it resolves each URI's MIME type and validates
 * the file. Videos become records with their measured duration, and pictures are rendered into
 * slideshow video files on the main dispatcher. Progress, success and failure are all posted
 * through one LiveData of CreationState values. Init registers the content observer and configures
 * codecs, and onCleared releases the camera and unregisters that observer.
 */
package com.fenriro.sdk.ve.flow

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.util.Pair
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.android.sdk.camera.CameraRecorder
import com.fenriro.sdk.core.CoroutineDispatchers
import com.fenriro.sdk.core.FrameSizeProvider
import com.fenriro.sdk.core.HardwareCapability
import com.fenriro.sdk.core.MediaType
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import com.fenriro.sdk.ve.player.PlayerController
import com.fenriro.sdk.veui.ui.BaseViewModel
import com.fenriro.sdk.veui.ui.ExportResult
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AlertDialogHost
import unnamed.AudioTrack
import unnamed.ExportParamsHolder
import unnamed.CameraConfig
import unnamed.CodecProfile
import unnamed.CodecConfigurator
import unnamed.CoverMode
import unnamed.ConsumableValue
import unnamed.ContextFactory
import unnamed.FrameProvider
import unnamed.Draft
import unnamed.DurationExtractor
import unnamed.extractDuration
import unnamed.EditorArgs
import unnamed.EditorStepHandler
import unnamed.ExportStorage
import unnamed.FileStatus
import unnamed.ItemRepository
import unnamed.MediaResource
import unnamed.MimeTypeResolver
import unnamed.NoOpHandler
import unnamed.PlayerComponent
import unnamed.HostedComponent
import unnamed.SlideShow
import unnamed.SlideshowMaker
import unnamed.SourcePathResolver
import unnamed.Timeline2
import unnamed.TrackData
import unnamed.TrimCallback
import unnamed.EditorConfig
import unnamed.VideoRange
import unnamed.VideoList
import unnamed.VideoRecord
import unnamed.VideoSpeed
import unnamed.toSnapshot
import unnamed.toSpec

internal class VideoCreationViewModel(
    private val context: Context,
    private val sdkManager: CameraRecorder,
    private val mediaContentObserver: PlayerComponent,
    val editorConfig: EditorConfig,
    cameraConfig: CameraConfig,
    val coverProvider: FrameProvider,
    val exportParamsHolder: ExportParamsHolder,
    val musicEditorLauncher: TrimCallback,
    private val playerManager: PlayerController,
    private val exportFlowManager: EditorFlow,
    private val effectsRepository: Timeline2,
    private val sessionHelper: ExportStorage,
    private val sdkCompatibilityDetector: HardwareCapability,
    private val mediaSizeResolver: FrameSizeProvider,
    private val cameraAudioTrackHolder: AudioTrack,
    private val videoValidator: ContextFactory,
    private val imageValidator: ContextFactory,
    publishManager: EditorStepHandler,
    val confirmationDialogProvider: AlertDialogHost,
    codecConfiguration: CodecProfile,
    private val draftManager: ItemRepository,
    val draftsContentProvider: HostedComponent<Draft?, FragmentActivity>,
    private val coverMode: CoverMode
) : BaseViewModel() {

    /**
     * Read once from exportFlowManager in init and not refreshed afterwards.
     */
    val isExportAvailable: Boolean
    /**
     * Mirrors exportFlowManager.state through a MediatorLiveData, so observers of this model
     * receive each export result.
     */
    val flowState: LiveData<ExportResult>
    /**
     * True unless the publish handler passed in is a NoOpHandler.
     */
    val isPublishEnabled: Boolean

    val editorStateLiveData = MutableLiveData<ConsumableValue<EditorArgs>>()
    /**
     * Carries progress and success as well as failure, each state wrapped in a ConsumableValue.
     */
    private val errorLiveData = MutableLiveData<ConsumableValue<CreationState>>()

    val creationState: LiveData<ConsumableValue<CreationState>>
        get() = errorLiveData

    /**
     * Holds the latest job from processSelectedResources so cancelProcessing can cancel it; a new
     * call overwrites the reference without cancelling the earlier job.
     */
    private var processingJob: Job? = null

    init {
        // Paired with unregister in onCleared.
        mediaContentObserver.register()
        CodecConfigurator.configure(codecConfiguration)

        flowState = MediatorLiveData<ExportResult>().apply {
            addSource(exportFlowManager.state) { value = it }
        }
        isExportAvailable = exportFlowManager.isEnabled
        isPublishEnabled = publishManager !is NoOpHandler
        // The app-wide repository starts each creation empty, not with an earlier one's music or volume.
        effectsRepository.reset()
    }

    override fun onCleared() {
        super.onCleared()

        sdkManager.destroy()
        mediaContentObserver.unregister()
    }

    /**
     * Rendering switches to the main dispatcher even when called from the IO coroutine. A null
     * file yields a null record, which the caller's mapNotNull drops. The record uses the
     * configured slideshow duration and speed 1.
     */
    private suspend fun buildVideoRecordFromPicture(sourceUri: Uri): VideoRecord? {
        val renderedVideo = withContext(CoroutineDispatchers.mainDispatcher) {
            renderVideoFile(sourceUri)
        }

        return renderedVideo?.run {
            VideoRecord(editorConfig.slideShowSourceVideoDurationMs, 1f, Uri.fromFile(this))
        }
    }

    /**
     * Any exception while reading the duration is logged and becomes null, so one unreadable video
     * is skipped instead of failing the whole batch.
     */
    private fun buildVideoRecord(videoUri: Uri): VideoRecord? {
        val durationExtractor = DurationExtractor(true)

        return try {
            VideoRecord(durationExtractor.getDuration(context, videoUri), VideoSpeed.X1.value, videoUri)
        } catch (e: Exception) {
            Log.w("VideoCreationViewModel", e)
            null
        }
    }

    val cameraAudioTrack: TrackData?
        get() = cameraAudioTrackHolder.trackLiveData.value

    val isEditorLicensed: Boolean
        get() = EditorLicenseManager.getLicense().supportsFHD

    /**
     * Always returns a one-element list: a TrackInfo built with start 0 and the summed video
     * durations, or a null element when no track is given. Example: videos of 3000 and 4500 ms
     * give TrackInfo(track, 0, 7500).
     */
    fun buildVideoEntries(videos: List<MediaResource>, mediaTrackData: TrackData?): List<EditorArgs.TrackInfo?> {

        val trackInfo = mediaTrackData?.let {
            EditorArgs.TrackInfo(it, 0L, videos.sumOf { it.durationMs })
        }

        return listOf(trackInfo)
    }

    fun releasePlayer() {
        playerManager.start()
    }

    /**
     * Throws IllegalStateException when the cache holds no export params. The extra data is
     * attached to those params, then effectsRepository is reset, and only then are the params set
     * as the flow manager's listener.
     */
    fun exportWithParams(extra: Parcelable?) {
        val exportParamsHolder = exportParamsHolder.params
            ?: throw IllegalStateException("Export params is null")

        exportParamsHolder.additionalExportData = extra

        effectsRepository.reset()
        exportFlowManager.setListener(exportParamsHolder)
    }

    /**
     * How the export asks for a cover, as bound in the container.
     */
    fun getCoverMode(): CoverMode = coverMode

    /**
     * The music editor launcher is the saver of the editor's videos and tracks: it opens the music
     * editor on them in the container the activity names.
     */
    fun getVideoSaver(): TrimCallback = musicEditorLauncher

    /**
     * The launcher opens the music editor at once, in the call itself, so no earlier save is left
     * running to stop.
     */
    fun cancelSaving() = Unit

    val isSdkCompatible: Boolean
        get() = sdkCompatibilityDetector.isSupported()

    /**
     * Allocates an ARGB_8888 bitmap at the optimal preview size, four bytes per pixel; for example
     * 1280x720 takes 3,686,400 bytes.
     */
    fun createCameraPreviewBitmap(): Bitmap {
        return mediaSizeResolver.getPreviewSize().let {
            Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Each resource is snapshotted and passed to sessionHelper.prepare, which yields the record;
     * output order matches input.
     */
    fun mapToVideoItems(videos: List<MediaResource>): List<VideoRecord> {
        return videos.map {
            sessionHelper.prepare(it.toSnapshot())
        }
    }

    /**
     * Inserts a copy of the chosen draft, not the draft object itself. The copy of a draft opened
     * before and left without Update goes first, so it does not join the list. The app-wide
     * repository is emptied as at a creation's start, so the draft holds only what its session gives.
     */
    fun selectDraft(selectedDraft: Draft) {
        effectsRepository.reset()
        draftManager.currentFlow.value.parent?.let { draftManager.delete() }
        val copiedMeta = draftManager.copy(selectedDraft)
        draftManager.insert(copiedMeta)
    }

    /**
     * Checks the access a picked draft needs before it opens. The drafts are the app's own files
     * in its storage, so no access has to be requested: the state is null and nothing is resolved.
     */
    fun getDraftAccessChecker(): HostedComponent<Draft?, FragmentActivity> = object : HostedComponent<Draft?, FragmentActivity> {
        override fun prepareState(context: Context, extras: Bundle): HostedComponent.UiState<Draft?>? = null

        override fun dispatchIntent(hostComponent: WeakReference<FragmentActivity>, intent: Intent, onReady: (Draft?) -> Unit) = onReady(null)
    }

    /**
     * Videos count their real duration, pictures count the configured slideshow duration, and
     * other or unknown MIME types count zero. Example: a 10000 ms video plus two pictures at 3000
     * ms each gives 16000 ms.
     */
    fun hasEnoughSpace(resources: List<Uri>): Boolean {
        val duration = resources.sumOf {
            val mime = MimeTypeResolver.getMimeType(it, context).orEmpty()
            when (MediaType.findTypeByMimeType(mime)) {
                MediaType.VIDEO -> DurationExtractor(true).getDuration(context, it)
                MediaType.PICTURE -> editorConfig.slideShowSourceVideoDurationMs
                else -> 0L
            }
        }
        return sessionHelper.hasEnoughSpace(duration)
    }

    fun importVideos(videos: Array<Uri>): List<VideoRange> {
        // URIs for which extractDuration returns null are dropped.
        return videos.mapNotNull {
            it.extractDuration(
                context,
                DurationExtractor()
            )
        }.also {
            // Runs once, after extraction and before mapping. It inserts the current draft however
            // many videos survived.
            draftManager.insert(draftManager.currentFlow.value)
        }.map {
            it.toSnapshot().toSpec()
        }
    }

    fun finishExport() {
        exportFlowManager.stop()
    }

    fun stopExport() {
        exportFlowManager.stop()
    }

    /**
     * Posts a failure with no cause, marked as caused by the user. Because it uses setValue, it
     * must be called on the main thread.
     */
    fun cancelProcessing() {
        processingJob?.cancel()
        errorLiveData.value = ConsumableValue(CreationState.Failure(null, true))
    }

    fun clearSession() {
        sessionHelper.isAvailable()
    }

    /**
     * The handler reports any exception thrown in the coroutine as a failure not caused by the
     * user.
     */
    fun processSelectedResources(loadingBg: Bitmap, uris: List<Uri>) {
        val coroutineExceptionHandler = CoroutineExceptionHandler { _, e ->
            errorLiveData.postValue(ConsumableValue(CreationState.Failure(e, false)))
        }
        processingJob = viewModelScope.launch(CoroutineDispatchers.ioDispatcher + coroutineExceptionHandler) {
            // postValue is required here because the coroutine runs on the IO dispatcher.
            errorLiveData.postValue(ConsumableValue(CreationState.InProgress(loadingBg)))

            // A null MIME type, failed validation, an unsupported media type or a failed
            // conversion each drop only that URI. The surviving records keep the input order.
            val videos = uris.mapNotNull { uri ->
                val mimeType = MimeTypeResolver.getMimeType(uri, context) ?: return@mapNotNull null
                when (MediaType.findTypeByMimeType(mimeType)) {
                    MediaType.PICTURE -> if (imageValidator.validate(uri) == FileStatus.VALID_FILE) buildVideoRecordFromPicture(uri) else null
                    MediaType.VIDEO -> if (videoValidator.validate(uri) == FileStatus.VALID_FILE) buildVideoRecord(uri) else null

                    else -> null
                }
            }

            // Success is posted even when every URI was dropped, carrying an empty list.
            errorLiveData.postValue(ConsumableValue(CreationState.Success(VideoList(videos))))
        }
    }

    // Renders a picture into a slideshow video file; returns null if rendering fails.
    private fun renderVideoFile(sourceUri: Uri): File? {
        // Pairs the resolved file path with the slideshow duration to form the single slideshow
        // source.
        val pair = Pair(
            SourcePathResolver.resolvePath(context, sourceUri),
            editorConfig.slideShowSourceVideoDurationMs
        )
        try {
            // The output name and directory both come from sessionHelper.
            val file = File(sessionHelper.exportDir, sessionHelper.fileName)
            SlideShow.Builder(mediaSizeResolver.getInputSize())
                .apply {
                    setDestFile(file)
                    setSingleSlide(pair)
                    setAnimationEnabled(editorConfig.slideShowFromGalleryAnimationEnabled)
                }.build().also {
                    // The file is returned only if building and generating complete without
                    // throwing.
                    SlideshowMaker.generate(it)
                }
            return file
        } catch (e: Exception) {
            Log.w("VideoCreationViewModel", e)
            return null
        }
    }

    /**
     * States posted to creationState: InProgress carries the loading background, Success carries
     * the converted videos, and Failure carries an optional cause plus whether the user cancelled.
     */
    sealed class CreationState {

        data class Failure(val cause: Throwable? = null, val byUser: Boolean) :
            CreationState()

        data class InProgress(val bg: Bitmap?) : CreationState()
        data class Success(val videoList: VideoList) : CreationState()
    }
}
