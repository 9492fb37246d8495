/*
 * Runs the whole video creation flow in one fragment container, where camera, trimmer, editor,
 * cover and effect screens are swapped in by tag, each with a back-stack entry. The activity
 * implements those screens' callback interfaces, so each screen hands its result back here and the
 * activity opens the next one. Startup reads its options from intent extras, then onStart checks
 * SDK compatibility and camera permissions. It then shows the camera, or the trimmer on top of the
 * camera when predefined videos were passed. Editor arguments and export results from the view
 * model drive navigation and export progress. A gallery-import result stream sets the processing
 * state, and onBackPressed checks that state before anything else.
 */
package com.fenriro.sdk.ve.flow

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.fenriro.sdk.core.ui.widget.WaitDialogView
import com.fenriro.sdk.ve.flow.VideoCreationViewModel.CreationState
import com.fenriro.sdk.veui.ui.DialogNavigator
import com.fenriro.sdk.veui.ui.ExportResult
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.PreviewListener
import com.fenriro.sdk.veui.ui.ResultListener
import com.fenriro.sdk.veui.ui.StatusListener
import java.lang.ref.WeakReference
import kotlin.reflect.KClass
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import unnamed.AppearanceParams
import unnamed.CameraFragment
import unnamed.CameraUIType
import unnamed.ConfirmationDialogType
import unnamed.ConsumableValue
import unnamed.CoverEditFragment
import unnamed.CoverMode
import unnamed.CoverSelectFragment
import unnamed.Draft
import unnamed.ResultCallback3
import unnamed.EditorArgs
import unnamed.EditorEvent
import unnamed.EditorFragment
import unnamed.EditorInteractionsDialog
import unnamed.ContactStickersFragment
import unnamed.GalleryListener
import unnamed.GalleryPermissionRequestConsumer
import unnamed.GalleryResultHandler
import unnamed.HostedComponent
import unnamed.InteractionOnVideoFragment
import unnamed.ItemMode
import unnamed.MediaItem
import unnamed.MediaResource
import unnamed.ObjectEffect
import unnamed.ObjectEffectEditorFragment
import unnamed.ProgressModule
import unnamed.CoverActionCallback
import unnamed.StickerEffectCreationParams
import unnamed.TextEditFragment
import unnamed.TextOnMaskFragment
import unnamed.TrackData
import unnamed.VideoList
import unnamed.VideoRange
import unnamed.toSpec
import unnamed.VideoItem
import unnamed.VideoRecord
import unnamed.VideoTrimmerFragment
import unnamed.WindowInsetsFragment
import unnamed.clearFragments
import unnamed.hasAllPermissions
import unnamed.initWindow
import unnamed.removeFragment
import unnamed.replaceFragment
import unnamed.showFragment
import unnamed.shouldShowAnyRationale
import unnamed.openAppSettings
import unnamed.showInfoDialog
import unnamed.showToastText
import unnamed.toVideoItem
import unnamed.toSnapshot
import unnamed.toSnapshotList

/**
 * Every interface here is answered in one of two ways: by swapping a fragment into the single
 * container, or by relaying the call to the first hosted fragment that implements the same
 * listener.
 */
class VideoCreationActivity : AppCompatActivity(),
    VideoTrimmerFragment.ActionCallback,
    CameraFragment.OnActionCallback,
    EditorFragment.OnActionCallback,
    CoverActionCallback,
    DialogNavigator,
    PreviewListener,
    ResultListener,
    GalleryResultHandler,
    GalleryListener,
    ResultCallback3 {

    /**
     * Assigned in onCreate before any observer or permission callback can use it. Reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: VideoCreationViewModel

    /**
     * Injected lazily by Koin on first use. It starts the export and handles navigation for a
     * successful export result.
     */
    private val router: FlowActionHandler by inject()
    private val cameraPermissions = arrayOf(Manifest.permission.CAMERA)
    private val cameraAudioPermissions = cameraPermissions + Manifest.permission.RECORD_AUDIO
    /**
     * Evaluated once, on first access, from the intent's camera mode. Mode 1, the default, and any
     * unrecognised value all need both camera and microphone.
     */
    private val permissionsByMode by lazy(LazyThreadSafetyMode.NONE) {
        // Camera mode 2 does not record audio
        when (cameraMode) {
            1 -> cameraAudioPermissions
            2 -> cameraPermissions
            else -> cameraAudioPermissions
        }
    }
    private val storagePermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE).let {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            it.plus(Manifest.permission.ACCESS_MEDIA_LOCATION)
        } else it
    }
    /**
     * Falls back to 1 when the extra is absent, so a bare intent also asks for the audio
     * permission.
     */
    private val cameraMode by lazy(LazyThreadSafetyMode.NONE) {
        intent.getIntExtra(EXTRA_CAMERA_MODE, 1)
    }
    /**
     * Requires the extra to be present, because a missing value makes the non-null cast throw on
     * first access. createIntent always supplies one and defaults it to TYPE_1.
     */
    private val cameraUIType by lazy(LazyThreadSafetyMode.NONE) {
        intent.getSerializableExtra(EXTRA_CAMERA_UI_TYPE) as CameraUIType
    }
    /**
     * The safe cast turns a missing extra into null, and startExport passes that null on to
     * exportWithParams.
     */
    private val additionalExportData by lazy(LazyThreadSafetyMode.NONE) {
        intent.getParcelableExtra<Parcelable>(EXTRA_ADDITIONAL_EXPORT_DATA) as? Parcelable
    }
    /**
     * Every element must be a Uri or the cast throws. A missing extra gives an empty array.
     * Whether this array is empty decides between the camera and the trimmer at startup.
     */
    private val predefinedVideos by lazy(LazyThreadSafetyMode.NONE) {
        intent.getParcelableArrayExtra(EXTRA_PREDEFINED_VIDEOS)
            ?.map { it as Uri }
            ?.toTypedArray() ?: arrayOf()
    }
    /**
     * Yields -1 when the extra is absent. onCreate applies only positive values, so both 0 and -1
     * keep the manifest theme.
     */
    @get:JvmName("getThemeResIdExtra")
    private val themeResId by lazy(LazyThreadSafetyMode.NONE) {
        intent.getIntExtra(
            EXTRA_THEME_RES_ID,
            -1
        )
    }

    /**
     * Registered while the activity is being constructed, as the Activity Result API requires
     * before the activity starts. The current fragment learns the outcome first, and then any
     * denial shows a dialog whose button opens the app settings.
     */
    private val galleryPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            val allGranted = results.values.all { it }
            (getTopFragment() as? GalleryPermissionRequestConsumer)?.onGalleryPermissionsGranted(allGranted)
            val galleryMsg = getString(R.string.permission_gallery_description_message)
            val settingsMsg = getString(R.string.permission_dialog_settings)

            if (!allGranted) {
                supportFragmentManager.showInfoDialog(
                    galleryMsg,
                    settingsMsg,
                    onBtnClick = { openAppSettings() })
            }
        }

    /**
     * Splits the results so that only the denied permission names reach onCameraPermissionsDenied.
     * For example, {CAMERA=true, RECORD_AUDIO=false} passes just RECORD_AUDIO.
     */
    private val cameraPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            if (results.containsValue(false)) {
                val map = results.filter { entry -> !entry.value }
                onCameraPermissionsDenied(map.keys.toTypedArray())
            } else {
                onCameraPermissionsGranted()
            }
        }

    /**
     * A grant starts the export. A denial only hides the current fragment's export progress and
     * leaves the user on the same screen.
     */
    private val storagePermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                startExport()
            } else {
                (getTopFragment() as? StatusListener)?.setLoading(false)
            }
        }

    /**
     * PROCESSING while selected gallery files are being processed. It returns to NORMAL on
     * success, on failure, or on a confirmed reset.
     */
    private var state: ProcessingState = ProcessingState.NORMAL


    /**
     * A consumed value that matches none of the three states changes nothing.
     */
    private val resultObserver = Observer<ConsumableValue<CreationState>> {
        when (val ce = it.consume()) {
            is CreationState.Failure -> {
                state = ProcessingState.NORMAL
                findViewById<WaitDialogView>(R.id.videoCreationWaitDialog).isVisible = false
                if (!ce.byUser) {
                    showToastText(getString(R.string.err_video_creation))
                }
                viewModel.clearSession()
            }
            is CreationState.Success -> {
                state = ProcessingState.NORMAL
                onComplete(ce.videoList)
            }
            is CreationState.InProgress -> {
                state = ProcessingState.PROCESSING
                findViewById<WaitDialogView>(R.id.videoCreationWaitDialog).isVisible = true
                findViewById<WaitDialogView>(R.id.videoCreationWaitDialog).setText(R.string.processing)
                // The background changes only when the state carries one. Otherwise the wait view
                // keeps whatever background it had before.
                val background = ce.bg
                if (background != null) {
                    findViewById<WaitDialogView>(R.id.videoCreationWaitDialog).setBackground(
                        BitmapDrawable(resources, background)
                    )
                }
            }
            else -> Unit
        }
    }

    /**
     * Holds the latest export result. Back presses on the editor and cover screens read it to stop
     * a running export instead of navigating.
     */
    private var editorMode: ExportResult = ExportResult.Idle

    /**
     * Replaces the container's content with a new trimmer and pushes a back-stack entry, so
     * pressing back returns to the previous screen.
     */
    private fun showVideoTrimmer(
        videoList: List<VideoRange>,
        audioTrack: TrackData?,
        fromCamera: Boolean = false,
        isSingleVideoMode: Boolean = false
    ) {
        val fragment =
            VideoTrimmerFragment.newInstance(videoList, audioTrack, fromCamera, isSingleVideoMode)

        supportFragmentManager.replaceFragment(
            fragment,
            "VideoTrimmerFragment",
            R.id.videoCreationFragmentContainer,
            addToBackStack = true
        )
    }

    /**
     * Both subscriptions are tied to the activity lifecycle. The ?. chain skips emissions whose
     * consumed value is null.
     */
    private fun observeViewModel() {
        viewModel.editorStateLiveData.observe(this, {
            it?.consume()?.let(::showEditor)
        })
        // editorMode is stored before branching so that onBackPressed always sees the latest
        // result. The handler is looked up on every emission because the top fragment changes.
        viewModel.flowState.observe(this) {
            val exportHandler = getTopFragment() as? StatusListener
            editorMode = it
            when (it) {
                is ExportResult.Progress -> {
                    exportHandler?.showMessage(R.string.exporting)
                    exportHandler?.setLoading(true)
                }
                is ExportResult.Success -> {
                    router.navigateTo(this, it)
                    viewModel.finishExport()
                }
                is ExportResult.Error -> {
                    showToastText(it.message)
                }
                is ExportResult.Completed, is ExportResult.Idle -> {
                    exportHandler?.setLoading(false)
                }
            }
        }
    }

    /**
     * Detaches resultObserver while the dialog is open, so an arriving result can neither change
     * state nor open the trimmer behind the dialog. Both buttons reattach it. Because LiveData
     * delivers its current value to a newly attached observer, a result that arrived in the
     * meantime is handled right after the dialog closes.
     */
    private fun showResetDialog() {
        viewModel.creationState.removeObserver(resultObserver)
        viewModel.confirmationDialogProvider
            .showAlertDialog(supportFragmentManager, ConfirmationDialogType.RESET_ALL,
                doOnPositive = {
                    state = ProcessingState.NORMAL
                    viewModel.cancelProcessing()
                    findViewById<WaitDialogView>(R.id.videoCreationWaitDialog).isVisible = false
                    observeResults()
                },
                doOnNegative = {
                    observeResults()
                })
    }

    private fun observeResults() {
        viewModel.creationState.observe(this, resultObserver)
    }

    /**
     * The observer set up in observeViewModel picks this value up and opens the editor.
     */
    private fun setEditorState(editorArgs: EditorArgs) {
        viewModel.editorStateLiveData.value = ConsumableValue(editorArgs)
    }

    /**
     * With no records nothing opens, but the caller has already reset the state to NORMAL.
     */
    private fun onComplete(videoData: VideoList) {
        if (videoData.videos.isNotEmpty()) {
            showVideoTrimmer(videoData.videos.map { it.toSpec() }, viewModel.cameraAudioTrack)
        }
    }

    /**
     * The camera screen is removed first, so it does not stay open without permission.
     */
    private fun onCameraPermissionsDenied(deniedPermissions: Array<String>) {
        if (findCameraFragment() != null) {
            supportFragmentManager.removeFragment("CameraFragment")
        }
        // Ask again only while every denied permission may still be requested, otherwise lead to settings
        var shouldShowMessage = false
        // Below API 23 the rationale loop is skipped and the settings dialog is shown. For
        // example, if two permissions are denied and one of them has no rationale, the settings
        // dialog is also chosen. In both dialogs, the second action finishes the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            shouldShowMessage = true
            for (permission in deniedPermissions) {
                if (!shouldShowRequestPermissionRationale(permission)) {
                    shouldShowMessage = false
                    break
                }
            }
        }
        if (shouldShowMessage) {
            supportFragmentManager.showInfoDialog(
                getString(R.string.permission_camera_description_message),
                getString(R.string.permission_dialog_allow),
                { requestCameraPermissions() },
                { finish() }
            )
        } else {
            supportFragmentManager.showInfoDialog(
                getString(R.string.permission_camera_description_message),
                getString(R.string.permission_dialog_settings),
                { openAppSettings() },
                { finish() }
            )
        }
    }

    /**
     * onStart calls this on every start. The camera is added only when none exists, because a
     * second replace would push another camera entry.
     */
    private fun onCameraPermissionsGranted() {
        if (predefinedVideos.isNotEmpty()) {
            showTrimmerWithTracks()
        } else {
            if (findCameraFragment() == null) {
                showCameraFragment()
            }
        }
    }

    /**
     * exportWithParams must run before isExportAvailable is read. Progress stays visible while export
     * is not available, and the router is called only when it is available.
     */
    private fun startExport() {
        viewModel.exportWithParams(additionalExportData)
        val isExportAvailable = viewModel.isExportAvailable
        (getTopFragment() as? StatusListener)?.setLoading(!isExportAvailable)
        if (isExportAvailable) {
            router.startExport(this)
        }
    }

    /**
     * The container stays in its layout visibility, behind the progress bar, until the camera
     * reports that it is ready.
     */
    override fun onCameraReadyCallback() {
        findViewById<View>(R.id.progressBar).isVisible = false
        findViewById<View>(R.id.videoCreationFragmentContainer).isVisible = true
    }

    /**
     * The reported entry point uses the same predefined-videos test that
     * onCameraPermissionsGranted uses to choose between trimmer and camera.
     */
    private fun dispatchStartEvent() {
        ProgressModule.dispatch(
            EditorEvent.VideoEditorOpened(
                if (predefinedVideos.isNotEmpty()) {
                    EditorEvent.VideoEditorOpened.EntryPoint.TRIMMER
                } else {
                    EditorEvent.VideoEditorOpened.EntryPoint.CAMERA
                }
            )
        )
    }

    /**
     * Uri.EMPTY means no picture-in-picture video. A real one requires publishing to be enabled,
     * otherwise IllegalArgumentException is thrown and no caller here catches it.
     */
    private fun showCameraFragment() {
        val audioTrack = intent.getParcelableExtra<TrackData>(EXTRA_AUDIO_TRACK_DATA)
        val pictureInPictureVideo =
            intent.getParcelableExtra<Uri>(EXTRA_PICTURE_IN_PICTURE_VIDEOS) ?: Uri.EMPTY
        if (pictureInPictureVideo != Uri.EMPTY) {
            if (!viewModel.isPublishEnabled) {
                throw IllegalArgumentException("Picture in picture not supported!")
            }
        }
        supportFragmentManager.replaceFragment(
            CameraFragment.newInstance(
                cameraMode,
                audioTrack,
                pictureInPictureVideo,
                cameraUIType
            ),
            "CameraFragment",
            R.id.videoCreationFragmentContainer,
            addToBackStack = true
        )
    }

    /**
     * Returns early when a camera or trimmer already exists, so repeated onStart calls do not
     * import the videos again. The camera is pushed first so that backing out of the trimmer lands
     * on the camera. An empty import leaves only the camera.
     */
    private fun showTrimmerWithTracks() {
        val cameraFragment = findCameraFragment()
        val trimmer = findVideoTrimmerFragment()
        if (cameraFragment != null || trimmer != null) return

        val videoList = viewModel.importVideos(predefinedVideos)
        showCameraFragment()
        if (videoList.isNotEmpty()) {
            showVideoTrimmer(
                videoList,
                intent.getParcelableExtra(EXTRA_AUDIO_TRACK_DATA),
                fromCamera = true
            )
        }
    }

    /**
     * When the SDK check passes, the storage permission is requested and its callback starts the
     * export. Otherwise the export starts directly.
     */
    private fun proceedToNextStep() {
        if (viewModel.isSdkCompatible) {
            requestStoragePermission()
        } else {
            startExport()
        }
    }

    /**
     * Removes the trimmer by the same tag that showVideoTrimmer uses.
     */
    override fun onTrimCancelled() {
        supportFragmentManager.removeFragment("VideoTrimmerFragment")
    }

    private fun requestCameraPermissions() {
        cameraPermissionLauncher.launch(requiredPermissions)
    }

    /**
     * Read on every access. onCreate and onStart both check this set, and the camera launcher
     * requests it.
     */
    private val requiredPermissions: Array<String>
        get() {
            var permissions: Array<String> = permissionsByMode
            if (!predefinedVideos.isNullOrEmpty()) {
                permissions = permissions.plus(storagePermissions)
            }
            return permissions
        }

    /**
     * Requests WRITE_EXTERNAL_STORAGE alone. The result goes to storagePermissionLauncher.
     */
    private fun requestStoragePermission() {
        storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun requestGalleryPermission() {
        galleryPermissionLauncher.launch(unnamed.storagePermissions)
    }

    /**
     * Shown as a dialog over the current screen, so the container and its back stack stay
     * unchanged.
     */
    private fun showStickersDialog() {
        ContactStickersFragment.create().show(
            supportFragmentManager, "EditorStickersDialog"
        )
    }

    /**
     * Each call pushes a new editor with a back-stack entry.
     */
    private fun showEditor(editorArgs: EditorArgs) {
        supportFragmentManager.replaceFragment(
            EditorFragment.newInstance(editorArgs),
            "EditorFragment",
            R.id.videoCreationFragmentContainer,
            addToBackStack = true
        )
    }

    /**
     * Uses the tag "ExtendedCoverImageFragment", which differs from the class name, so any lookup
     * by tag must use this exact string.
     */
    private fun showExtendedCoverImage() {
        supportFragmentManager.replaceFragment(
            CoverSelectFragment.create(),
            "ExtendedCoverImageFragment",
            R.id.videoCreationFragmentContainer,
            addToBackStack = true
        )
    }

    /**
     * The flag stays on the window until it is explicitly cleared.
     */
    override fun keepScreenOn(enabled: Boolean) {
        if (enabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * A null interaction opens an empty editor. An existing effect passes its params so they can
     * be edited.
     */
    private fun showInteractionOnVideo(interaction: ObjectEffect.InteractionEffect? = null) {
        supportFragmentManager.showFragment(
            InteractionOnVideoFragment.newInstance(interaction?.uuid),
            "InteractionOnVideoFragment",
            R.id.videoCreationFragmentContainer,
            true
        )
    }

    /**
     * Both buttons finish the activity, because the flow cannot continue on an unsupported device.
     */
    private fun showUnsupportedDialog() {
        val f = supportFragmentManager
        val m = getString(R.string.not_supported_dialog_description)
        val p = getString(R.string.not_supported_dialog_close)
        f.showInfoDialog(
            m,
            p,
            { finish() },
            { finish() })
    }

    /**
     * The tag is "CoverImageFragment" even though the class is CoverEditFragment.
     */
    private fun showCoverImage() {
        supportFragmentManager.replaceFragment(
            CoverEditFragment.newInstance(),
            "CoverImageFragment",
            R.id.videoCreationFragmentContainer,
            addToBackStack = true
        )
    }

    private fun showTextOnMask() {
        supportFragmentManager.showFragment(
            TextOnMaskFragment.newInstance(), "TextOnMaskFragment", R.id.videoCreationFragmentContainer, true
        )
    }

    /**
     * The state is set on the new fragment before it is shown, so it is already present when the
     * fragment is added.
     */
    private fun showTextOnVideo(state: ObjectEffect.TextEffect?) {
        TextEditFragment.create().also {
            it.setState(state)
        }.also {
            supportFragmentManager.showFragment(
                it, "TextOnVideoFragment", R.id.videoCreationFragmentContainer, true
            )
        }
    }

    /**
     * Camera recordings become editor arguments with isVideo set to true. The editor then opens
     * through the editorStateLiveData observer.
     */
    override fun onRecordingSaved(
        lastFacing: Int,
        videoRecords: List<VideoRecord>,
        trackInfoList: List<EditorArgs.TrackInfo>
    ) {
        setEditorState(
            editorArgs = EditorArgs(
                videoData = VideoList(videoRecords),
                trackInfoList = trackInfoList,
                lastFacing = lastFacing,
                isVideo = true,
            )
        )
    }

    /**
     * The trimmer hands over its finished records and track info; they open the editor with
     * isVideo false, facing the way the camera last did.
     */
    override fun onTrimResult(
        resultCode: Int,
        videoRecords: List<VideoRecord>,
        trackDataList: List<EditorArgs.TrackInfo>?
    ) {
        val lastFacing = findCameraFragment()?.viewModel?.cameraSource?.value ?: 0
        val videoData = VideoList(videoRecords)
        setEditorState(EditorArgs(videoData, trackDataList.orEmpty(), lastFacing, false))
    }

    /**
     * Each media resource is converted to a record and then to a trimmer range.
     */
    fun openTrimmer(videos: List<MediaResource>, isSingleVideoMode: Boolean, audioTrack: TrackData?) {
        val videoItems = videos.map { it.toSnapshot().toSpec() }
        showVideoTrimmer(videoItems, audioTrack, isSingleVideoMode = isSingleVideoMode)
    }

    /**
     * A running save is cancelled through the view model before the new one starts. The activity
     * is passed as a WeakReference, so the saver does not keep it alive.
     */
    override fun onExport(videoData: VideoList, trackDataList: List<TrackData>) {
        val videoSaver = viewModel.getVideoSaver()
        if (videoSaver.isShowing()) {
            viewModel.cancelSaving()
        }
        videoSaver.onTrimFinished(R.id.videoCreationFragmentContainer, WeakReference(this), videoData, trackDataList)
    }

    /**
     * When no session exists, the cover URI is dropped without notice and the flow still proceeds
     * to export.
     */
    override fun onUriReady(coverUri: Uri) {
        viewModel.exportParamsHolder.params?.coverUri = coverUri
        proceedToNextStep()
    }

    /**
     * A draft chosen on the drafts screen (or in the gallery's drafts) is opened.
     */
    override fun onResult(draft: Draft) = onDraftSelected(draft)

    /**
     * The draft is restored first, and then the whole back stack is popped so that the camera
     * starts a clean stack.
     */
    fun onDraftSelected(selectedDraft: Draft) {
        viewModel.selectDraft(selectedDraft)
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val draftChecker = viewModel.getDraftAccessChecker()
        val checkResult = draftChecker.prepareState(this, bundleOf())
        // When access must be resolved, a non-null draft from the resolver runs this method again
        // with the same draft. The camera is shown immediately, without waiting for that callback.
        if (checkResult is HostedComponent.UiState.RequestUi) {
            draftChecker.dispatchIntent(WeakReference(this), checkResult.intent) { draft ->
                if (draft != null) {
                    onDraftSelected(selectedDraft)
                }
            }
        }
        showCameraFragment()
        // Runs the pending replace now, so findCameraFragment can see the camera. Without it the
        // lookup would return null and the draft state would not be restored.
        supportFragmentManager.executePendingTransactions()
        findCameraFragment()?.restoreDraftState()
    }

    /**
     * These callbacks all share the activity's back handling, including its processing and export
     * checks: the camera's close, the cover picker's cancel and the trimmer's back.
     */
    override fun onCloseRequested() {
        onBackPressed()
    }

    /**
     * The editor closes after its Next, whose export-complete event has already opened the cover
     * over it, so nothing is popped here.
     */
    override fun onClose() = Unit

    override fun onComplete() {
        onBackPressed()
    }

    override fun onBackRequested() {
        onBackPressed()
    }

    override fun onInteraction(effect: ObjectEffect.InteractionEffect) {
        showInteractionOnVideo(effect)
    }

    fun onInteractionOnVideoRequested() {
        showInteractionOnVideo()
    }

    override fun onTextOnMaskRequested() {
        showTextOnMask()
    }

    /**
     * Interaction effects, and any type not listed here, do nothing.
     */
    override fun navigateTo(type: KClass<out ObjectEffect>, effect: ObjectEffect?) {
        when (type) {
            ObjectEffect.TextEffect::class -> showTextOnVideo(effect as? ObjectEffect.TextEffect)
            ObjectEffect.StickerEffect::class -> showStickersDialog()
            ObjectEffect.InteractionEffect::class -> Unit
        }
    }

    /**
     * Relays to the first hosted fragment that implements PreviewListener. If none exists, the
     * call is dropped.
     */
    override fun onPreviewReady(bitmap: Bitmap, appearanceParams: AppearanceParams) {
        supportFragmentManager.fragments
            .filterIsInstance<PreviewListener>()
            .firstOrNull()
            ?.onPreviewReady(bitmap, appearanceParams)
    }

    override fun onFailure(effect: ObjectEffect.TextEffect) {
        supportFragmentManager.fragments
            .filterIsInstance<PreviewListener>()
            .firstOrNull()
            ?.onFailure(effect)
    }

    /**
     * Hides the wait view left visible after a successful import once the next fragment resumes.
     */
    override fun onFragmentResumed() {
        val waitDialog = findViewById<WaitDialogView>(R.id.videoCreationWaitDialog)
        if (waitDialog.isVisible) {
            waitDialog.visibility = View.GONE
        }
    }

    override fun onSuccess(effect: ObjectEffect.TextEffect) {
        supportFragmentManager.fragments
            .filterIsInstance<PreviewListener>()
            .firstOrNull()
            ?.onSuccess(effect)
    }

    /**
     * Relays to the first hosted ResultListener. If no fragment implements it, nothing happens.
     */
    override fun onResult(params: StickerEffectCreationParams) {
        supportFragmentManager.fragments
            .filterIsInstance<ResultListener>()
            .firstOrNull()
            ?.onResult(params)
    }

    /**
     * Any fragment opened this way pushes a back-stack entry under the caller's tag.
     */
    override fun showFragment(fragment: Fragment, tag: String?) {
        supportFragmentManager.replaceFragment(
            fragment,
            tag.orEmpty(),
            R.id.videoCreationFragmentContainer,
            addToBackStack = true
        )
    }

    /**
     * When a rationale is due, an explanatory dialog is shown first and its button starts the
     * request. Otherwise the request starts immediately.
     */
    override fun onGalleryRequested() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowAnyRationale(unnamed.storagePermissions)) {
            supportFragmentManager.showInfoDialog(
                getString(R.string.permission_gallery_description_message),
                getString(R.string.permission_dialog_allow),
                onBtnClick = { requestGalleryPermission() }
            )
        } else {
            requestGalleryPermission()
        }
    }

    /**
     * SIMPLE and EXTENDED first show a cover screen, whose selection later calls onUriReady.
     * NONE goes straight to export, and any other value does nothing.
     */
    override fun onRender() {
        when (viewModel.getCoverMode()) {
            CoverMode.SIMPLE -> showCoverImage()
            CoverMode.EXTENDED -> showExtendedCoverImage()
            CoverMode.NONE -> proceedToNextStep()
            else -> Unit
        }
    }

    /**
     * When the editor has finished its export, the flow goes on as on render: cover, then export.
     */
    override fun onExportComplete() = onRender()

    /**
     * Checks run in a fixed order. Active processing offers a reset dialog and nothing else
     * happens. On the editor and cover screens a running export is stopped first, and after that
     * the fragment handles back itself. Text editors are told about the back press, and then the
     * default pop still runs.
     */
    override fun onBackPressed() {
        if (state == ProcessingState.PROCESSING) {
            showResetDialog()
            return
        }
        val f = getTopFragment()
        when (f) {
            is EditorFragment -> {
                if (editorMode is ExportResult.Progress) {
                    viewModel.stopExport()
                    (f as? StatusListener)?.setLoading(false)
                    return
                } else if (f.handleBackPressed()) {
                    return
                }
            }
            is CoverEditFragment -> {
                if (editorMode is ExportResult.Progress) {
                    viewModel.stopExport()
                    (f as? StatusListener)?.setLoading(false)
                    return
                } else if (f.tryDismissCover()) {
                    return
                }
            }
            is CoverSelectFragment -> {
                if (editorMode is ExportResult.Progress) {
                    viewModel.stopExport()
                    (f as? StatusListener)?.setLoading(false)
                    return
                } else if (f.handleBack()) {
                    return
                }
            }
            is TextEditFragment -> {
                f.onBackPressed()
                // The previous fragment is found before super.onBackPressed pops the text editor,
                // so that its insets can be refreshed.
                val previousFragment = getPreviousFragment()
                (previousFragment as? WindowInsetsFragment)?.onInsetsChanged()
            }
            is TextOnMaskFragment -> {
                f.onBackPressed()
                val cameraFragment = findCameraFragment()
                cameraFragment?.onInsetsChanged()
            }
            is ObjectEffectEditorFragment -> {
                // The object effect editor handles back completely, so nothing is popped here.
                f.onBackPressed()
                return
            }
            is InteractionOnVideoFragment -> {
                findEditorFragment()?.onInsetsChanged()
            }
        }
        // Pops one back-stack entry. When the stack is empty afterwards, the activity finishes
        // instead of showing an empty container; a draft opened and left without Update is dropped.
        val camera = findCameraFragment()?.viewModel
        super.onBackPressed()
        if (supportFragmentManager.backStackEntryCount == 0) {
            camera?.discardOpenedDraft()
            finish()
        }
    }

    /**
     * The theme is set before super.onCreate, so that restored fragments and the content view are
     * created with it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (themeResId > 0) {
            setTheme(themeResId)
        }
        super.onCreate(savedInstanceState)
        initWindow()
        viewModel = getViewModel()
        setContentView(R.layout.video_creation_activity)
        // While permissions are missing, fragments restored by the framework, such as the camera,
        // are dropped. onStart then rebuilds the screens after permission is granted.
        if (!hasAllPermissions(requiredPermissions)) {
            supportFragmentManager.clearFragments()
        }
        viewModel.releasePlayer()
        observeViewModel()
        dispatchStartEvent()
    }

    /**
     * Runs on every start, so returning from the settings screen with permissions granted
     * continues the flow. When a rationale is due, an explanatory dialog comes first. Otherwise
     * the request is made directly.
     */
    override fun onStart() {
        super.onStart()
        if (!viewModel.isSdkCompatible) {
            showUnsupportedDialog()
        } else if (hasAllPermissions(requiredPermissions)) {
            onCameraPermissionsGranted()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowAnyRationale(requiredPermissions)) {
            supportFragmentManager.showInfoDialog(
                getString(R.string.permission_camera_description_message),
                getString(R.string.permission_dialog_allow),
                { requestCameraPermissions() },
                { finish() }
            )
        } else {
            requestCameraPermissions()
        }
    }

    /**
     * The arguments are ignored, so every transition uses this activity's own animations.
     */
    override fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
        super.overridePendingTransition(
            R.anim.activity_enter,
            R.anim.activity_exit
        )
    }

    /**
     * The link row sits in the interactions sheet, so attaching a link opens that sheet.
     */
    override fun onAttachLink() {
        EditorInteractionsDialog.newInstance().show(
            supportFragmentManager,
            "EditorInteractionsDialog"
        )
    }

    /**
     * The free-space check runs before anything is observed or drawn. LiveData ignores repeated
     * observe calls with the same observer and owner, so calling this again does not add
     * duplicates.
     */
    private fun onMediaModeSelectedNormal(selectedFileUri: List<Uri>) {
        if (!viewModel.hasEnoughSpace(selectedFileUri)) {
            showToastText(getString(R.string.err_no_space_left))
            return
        }
        viewModel.creationState.observe(this, resultObserver)

        val bitmap = viewModel.createCameraPreviewBitmap()
        val canvas = Canvas(bitmap)

        // Draws the current container content into the bitmap from the view model. The processing
        // step receives that bitmap together with the files.
        findViewById<FragmentContainerView>(R.id.videoCreationFragmentContainer).draw(canvas)
        viewModel.processSelectedResources(
            loadingBg = bitmap,
            uris = selectedFileUri
        )
    }

    /**
     * The ADD_TO_TRIMMER and FEATURE_BACKGROUND modes first remove the top fragment by tag unless
     * it is the target screen. They then deliver the media only if the target exists.
     * FEATURE_BACKGROUND uses the first URI, and an empty list passes null.
     */
    override fun onMediaSelected(mode: ItemMode, uris: List<Uri>) {
        when (mode) {
            ItemMode.NORMAL -> {
                onMediaModeSelectedNormal(uris)
            }
            ItemMode.ADD_TO_TRIMMER -> {
                if (getTopFragment() !is VideoTrimmerFragment) {
                    getTopFragment()?.tag?.let { supportFragmentManager.removeFragment(it) }
                }
                findVideoTrimmerFragment()?.addVideos(uris)
            }
            ItemMode.FEATURE_BACKGROUND -> {
                if (getTopFragment() !is CameraFragment) {
                    getTopFragment()?.tag?.let { supportFragmentManager.removeFragment(it) }
                }
                findCameraFragment()?.addPictureInPicture(uris.firstOrNull())
            }
            else -> {
            }
        }
    }

    companion object {
        private const val EXTRA_CAMERA_MODE = "EXTRA_CAMERA_MODE"
        private const val EXTRA_CAMERA_UI_TYPE = "EXTRA_CAMERA_UI_TYPE"
        private const val EXTRA_ADDITIONAL_EXPORT_DATA = "EXTRA_ADDITIONAL_EXPORT_DATA"
        private const val EXTRA_PREDEFINED_VIDEOS = "EXTRA_PREDEFINED_VIDEOS"
        private const val EXTRA_THEME_RES_ID = "EXTRA_THEME_RES_ID"
        private const val EXTRA_AUDIO_TRACK_DATA = "EXTRA_AUDIO_TRACK_DATA"
        private const val EXTRA_PICTURE_IN_PICTURE_VIDEOS = "EXTRA_PICTURE_IN_PICTURE_VIDEOS"

        /**
         * Always passes empty predefined videos and no picture-in-picture video, so an activity
         * started this way begins on the camera once permissions are granted.
         */
        fun createIntent(
            context: Context,
            additionalExportData: Parcelable? = null,
            audioTrackData: TrackData? = null,
            themeResId: Int? = null,
            cameraUIType: CameraUIType = CameraUIType.TYPE_1
        ): Intent {
            return createIntentInternal(
                context,
                additionalExportData,
                audioTrackData,
                themeResId = themeResId,
                cameraUIType = cameraUIType
            )
        }

        private fun createIntentInternal(
            context: Context,
            additionalExportData: Parcelable? = null,
            audioTrackData: TrackData? = null,
            predefinedVideos: Array<Uri> = arrayOf(),
            pictureInPictureVideo: Uri = Uri.EMPTY,
            themeResId: Int? = null,
            cameraUIType: CameraUIType = CameraUIType.TYPE_1
        ): Intent {
            // Every extra is written even when it is null or empty. The lazy readers above map
            // absent values to their defaults.
            val intent = Intent(context, VideoCreationActivity::class.java)
            intent.putExtra(EXTRA_ADDITIONAL_EXPORT_DATA, additionalExportData)
            intent.putExtra(EXTRA_AUDIO_TRACK_DATA, audioTrackData)
            intent.putExtra(EXTRA_PREDEFINED_VIDEOS, predefinedVideos)
            intent.putExtra(EXTRA_PICTURE_IN_PICTURE_VIDEOS, pictureInPictureVideo)
            intent.putExtra(EXTRA_THEME_RES_ID, themeResId)
            intent.putExtra(EXTRA_CAMERA_UI_TYPE, cameraUIType)
            return intent
        }
    }

    /**
     * Only these two values exist. onBackPressed treats PROCESSING as a request to reset instead
     * of navigating.
     */
    enum class ProcessingState {
        NORMAL, PROCESSING
    }
}
