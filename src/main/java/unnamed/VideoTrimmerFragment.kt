/*
 * Runs the video trimming screen: it shows the chosen clips as a reorderable thumbnail strip,
 * switches between a clip-selection mode and a single-clip trimming mode, and reports the outcome
 * to a host callback. Almost every user action goes straight to VideoTrimmerViewModel, and
 * LiveData observers set up in onViewCreated redraw the views from the view model's state. The
 * player follows the lifecycle: it is prepared or re-attached in onStart, paused in onStop, and
 * released in onDestroyView. The host has to implement ActionCallback and GalleryResultHandler,
 * either as the parent fragment or as the activity, because results, permission requests and
 * gallery picks all pass through them.
 */
package unnamed

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Range
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.widget.WaitDialogView
import com.fenriro.sdk.veui.ui.CellAdapter
import com.fenriro.sdk.veui.ui.HalfOffsetDecoration
import com.fenriro.sdk.veui.ui.Offset
import com.fenriro.sdk.veui.ui.VideoErrorObserver
import com.fenriro.sdk.veui.ui.widget.DurationTimeLineView
import com.fenriro.sdk.veui.ui.widget.TrimmerView
import java.lang.ref.WeakReference
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

class VideoTrimmerFragment : WindowInsetsFragment(), GalleryPermissionRequestConsumer {

    override val layoutResId: Int
        get() = R.layout.fragment_video_trimmer

    private val viewModel: VideoTrimmerViewModel by viewModel()

    /**
     * The clips come from the arguments and are read once, on first access. A missing list becomes
     * an empty list, so initialization never sees null.
     */
    private val videos: List<VideoRange> by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelableArrayList(EXTRA_VIDEO_LIST) ?: emptyList()
    }

    private val trackData: TrackData? by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable(EXTRA_TRACK_DATA)
    }

    /**
     * When handleBack has nothing to consume, the callback disables itself before re-dispatching
     * the back press so the next handler gets it. Without that, the dispatcher would call this
     * callback again and loop. It stays disabled afterwards.
     */
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (!handleBack()) {
                isEnabled = false
                activity?.onBackPressed()
            }
        }
    }

    private var actionCallback: ActionCallback? = null
    private var galleryHandler: GalleryResultHandler? = null
    private var touchCallback: TrimmerTouchCallback? = null
    /**
     * This is lateinit because it is created in onViewCreated. It must be assigned before
     * setupListeners, which attaches it to the RecyclerView and to the touch callback.
     */
    private lateinit var videoThumbAdapter: CellAdapter

    private val config: GlideImageLoader by inject { parametersOf(requireActivity().baseContext) }
    /**
     * This flag is read from a theme attribute in setupListeners. setPlayButtonVisibility combines
     * it with every visibility request, so a theme that turns it off keeps the play button hidden.
     */
    private var playbackAllowed: Boolean = false

    /**
     * This is lazy because building it needs a context and the view model's trim rule, which are
     * only ready once the fragment is attached. It is passed as the observer of resultLiveData,
     * both when observing and when removing.
     */
    private val waitDialogCallback: VideoErrorObserver by lazy(LazyThreadSafetyMode.NONE) {
        object : VideoErrorObserver(
            requireContext(),
            viewModel.getTrimRule().minVideoDurationMs,
            viewModel.getTrimRule().maxVideoDurationMs
        ) {
            /**
             * On failure the wait dialog is hidden and any message is shown as a toast offset by
             * the insets container's height. When failure.requireReset is true, the player is rebuilt
             * through onInsetsChanged.
             */
            override fun showFailure(failure: VideoErrorObserver.Failure) {
                requireView().findViewById<View>(R.id.trimmerWaitDialog).isVisible = false
                failure.message?.let { message ->
                    this@VideoTrimmerFragment.context?.showToastText(
                        message,
                        requireView().findViewById<FrameLayout>(R.id.trimmerInsetsContainer).height
                    )
                }
                if (failure.requireReset)
                    onInsetsChanged()
            }

            override fun onSuccess() {
                requireView().findViewById<View>(R.id.trimmerWaitDialog).isVisible = true
                requireView().findViewById<WaitDialogView>(R.id.trimmerWaitDialog)
                    .setText(R.string.trimmer_processing)
            }

            /**
             * On success the edited records and track info go to the host with result code 1.
             */
            override fun onProgress(success: VideoTrimmerViewModel.TrimResult.Success) {
                actionCallback?.onTrimResult(
                    resultCode = 1,
                    videoRecords = success.videoRecords,
                    trackDataList = success.trackInfoList
                )
            }
        }
    }
    private val trimmerActionCallback = object : TrimmerView.ActionCallback {
        override fun onThumbParamsChanged(thumbParams: TrimmerView.ThumbParams) {
            viewModel.setTrimmerParams(thumbParams)
        }

        // The view model also gets the current playing state, so it can handle the range change
        // differently during playback.
        override fun onPositionChanged(range: Range<Long>, playerPositionMs: Long, isDragging: Boolean) {
            viewModel.applyRangeChange(range, playerPositionMs, isDragging, viewModel.isPlaying())
        }
    }

    override val insetsView: Sequence<View>
        get() = sequenceOf(requireView().findViewById<FrameLayout>(R.id.trimmerInsetsContainer))

    /**
     * The player is created before the surface holder is handed over, because onSurfaceAvailable
     * expects a player to exist. The surface view is hidden during the swap and shown again
     * afterwards.
     */
    override fun onInsetsChanged() {
        requireView().findViewById<View>(R.id.trimSurfaceView).isVisible = false
        viewModel.createPlayer(requireView().findViewById<SurfaceView>(R.id.trimSurfaceView).holder)
        viewModel.onSurfaceAvailable(requireView().findViewById<SurfaceView>(R.id.trimSurfaceView).holder)
        requireView().findViewById<View>(R.id.trimSurfaceView).isVisible = true
    }

    /**
     * The host calls this when its permission request ends. Nothing happens on denial, so the
     * picker opens only once permission is granted.
     */
    override fun onGalleryPermissionsGranted(granted: Boolean) {
        if (granted) {
            loadGalleryVideos()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is checked before the host activity. If neither implements the
        // interface, the failure is logged and the field stays null, and every later use goes
        // through a null-safe call.
        actionCallback = when {
            parentFragment is ActionCallback -> parentFragment as ActionCallback
            this.context is ActionCallback -> this.context as ActionCallback
            else -> {
                if (this.context == null) {
                    Log.wtf(javaClass.simpleName, "Fragment not attached to host")
                } else {
                    Log.wtf(javaClass.simpleName, "Can not get ${ActionCallback::class.java.simpleName} callback")
                }
                null
            }
        }
        galleryHandler = when {
            parentFragment is GalleryResultHandler -> parentFragment as GalleryResultHandler
            this.context is GalleryResultHandler -> this.context as GalleryResultHandler
            else -> {
                if (this.context == null) {
                    Log.wtf(javaClass.simpleName, "Fragment not attached to host")
                } else {
                    Log.wtf(javaClass.simpleName, "Can not get ${GalleryResultHandler::class.java.simpleName} callback")
                }
                null
            }
        }
        // The callback is tied to this fragment's lifecycle, so it only receives back presses
        // while the fragment is at least started, and it is removed when the fragment is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressCallback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A weak reference lets the view model reach the fragment without keeping it alive after
        // it is destroyed.
        viewModel.bindHostFragment(WeakReference(this))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.d("VEFragmentsFlow", "VideoTrimmerFragment - onDestroyView")
        viewModel.releasePlayer()
        // Clearing the adapter and touchCallback drops references to the view being destroyed.
        // Observers that test touchCallback?.isEnabled == false do nothing while it is null.
        requireView().findViewById<RecyclerView>(R.id.trimmerRv).adapter = null
        touchCallback = null
    }

    override fun onDetach() {
        super.onDetach()
        actionCallback = null
        galleryHandler = null
    }

    override fun onResume() {
        super.onResume()
        Log.d("VEFragmentsFlow", "VideoTrimmerFragment - onResume")
        actionCallback?.onFragmentResumed()
    }

    override fun onStart() {
        super.onStart()
        Log.d("VEFragmentsFlow", "VideoTrimmerFragment - onStart")
        viewModel.run {
            // A view model that has not started playing yet needs its surface prepared first.
            // Otherwise the existing player only needs the surface it lost in onStop.
            when {
                isIdle() -> prepareSurface(requireView().findViewById<SurfaceView>(R.id.trimSurfaceView).holder)
                else -> onSurfaceAvailable(requireView().findViewById<SurfaceView>(R.id.trimSurfaceView).holder)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        Log.d("VEFragmentsFlow", "VideoTrimmerFragment - onStop")
        viewModel.pauseVideo()
        // The trim is stopped without posting a failure; only the reset confirmed in handleBack
        // cancels with an error.
        viewModel.cancelTrimming(error = false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("VEFragmentsFlow", "VideoTrimmerFragment - onViewCreated")
        videoThumbAdapter = createThumbAdapter()
        setupListeners()

        // The view model outlives the view across configuration changes, so it is initialized only
        // the first time. A recreated view reuses the existing state and only re-subscribes.
        when {
            viewModel.needsInitialization() -> {
                viewModel.initialize(
                    surfaceHolder = requireView().findViewById<SurfaceView>(R.id.trimSurfaceView).holder,
                    videoRanges = this.videos,
                    preserveOrder = requireArguments().getBoolean(EXTRA_PREDEFINED_VIDEOS, false),
                    trackData = trackData,
                    isRestored = requireArguments().getBoolean(EXTRA_SESSION_WAS_RESTORED, false)
                )
            }
            else -> Unit
        }

        observeViewModel()
    }

    fun addVideos(uris: List<Uri>) {
        viewModel.applyResources(uris)
    }

    /**
     * Returns true when back was consumed. During record editing it applies the trim range, just
     * as the cancel button does. When there are unsaved changes it shows a reset confirmation.
     * Otherwise it returns false so the system handles back.
     */
    fun handleBack(): Boolean {
        return when {
            viewModel.isRecording -> {
                viewModel.applyTrimRange()
                true
            }
            viewModel.hasChanges() -> {
                // The result observer is detached while the dialog is open, so a finishing trim
                // does not show results underneath it. Cancelling the dialog re-attaches the
                // observer.
                viewModel.resultLiveData.removeObserver(waitDialogCallback)
                viewModel.getConfirmationDialogProvider().showAlertDialog(
                    fragmentManager = childFragmentManager,
                    alertType = ConfirmationDialogType.RESET_ALL,
                    doOnPositive = {
                        viewModel.resultLiveData.value?.markConsumed()
                        viewModel.cancelTrimming(error = true)
                        viewModel.releaseSession()
                        actionCallback?.onTrimCancelled()
                    },
                    doOnNegative = {
                        observeLoadingState()
                    },
                )
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * Clicking a clip marks its range for trimming and toggles the record state. The gallery
     * action either loads videos or asks the host for permission. A move reports the from and to
     * positions so the view model can swap ranges.
     */
    private fun createThumbAdapter(): CellAdapter {
        return CellAdapter(
            config,
            true,
            viewModel.getGalleryDurationFormatter()
        ).apply {
            onItemClick = {
                viewModel.setVideoRecordRangeToTrim(it as VideoRange)
                viewModel.toggleRecordState()
            }
            onAddClick = {
                // When no host callback is attached, the gallery action does nothing, not even a
                // permission request.
                actionCallback?.also {
                    if (requireActivity().hasAllPermissions(storagePermissions)) {
                        loadGalleryVideos()
                    } else {
                        it.onGalleryRequested()
                    }
                }
            }
            onItemMoved = { fromPosition, toPosition -> viewModel.swapRanges(fromPosition, toPosition) }
        }
    }

    private fun createTouchCallback(): TrimmerTouchCallback {
        return TrimmerTouchCallback(videoThumbAdapter, itemTouchListener)
    }

    private fun setupListeners() {
        requireView().findViewById<View>(R.id.trimmerRotateButton).setOnDebouncedClicked {
            viewModel.applyTrimChanges()
        }
        requireView().findViewById<View>(R.id.trimmerBackView).setOnDebouncedClicked {
            actionCallback?.onBackRequested()
        }
        requireView().findViewById<View>(R.id.trimmerCancelView).setOnDebouncedClicked {
            viewModel.applyTrimRange()
        }
        requireView().findViewById<View>(R.id.trimDoneView).setOnDebouncedClicked {
            viewModel.confirmTrim()
        }
        requireView().findViewById<View>(R.id.trimPlayButton).setOnDebouncedClicked {
            viewModel.togglePlayback()
        }
        // The thumb animation view provider is resolved from Koin under the "thumbAnimationView"
        // qualifier on first access, which is the next statement.
        val thumbAnimationViewProvider by inject<AnimationViewProvider>(named("thumbAnimationView"))
        requireView().findViewById<TrimmerView>(R.id.trimmerView).apply {
            actionCallback = trimmerActionCallback
            setThumbAnimationView(
                thumbAnimationViewProvider.getAnimationView(
                    context = requireContext()
                )
            )
        }
        requireView().findViewById<RecyclerView>(R.id.trimmerRv).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = videoThumbAdapter
            // A change duration of zero stops clip updates from cross-fading when items are
            // redrawn.
            itemAnimator?.changeDuration = 0
            // The same thumb offset dimension is used for all four sides.
            addItemDecoration(
                HalfOffsetDecoration(
                    Offset(
                        resources.getDimensionPixelSize(R.dimen.trimmer_thumb_offset),
                        resources.getDimensionPixelSize(R.dimen.trimmer_thumb_offset),
                        resources.getDimensionPixelSize(R.dimen.trimmer_thumb_offset),
                        resources.getDimensionPixelSize(R.dimen.trimmer_thumb_offset)
                    )
                )
            )
            // The touch callback is stored so that later observers can turn dragging on or off and
            // check whether it is enabled.
            touchCallback = createTouchCallback().also {
                ItemTouchHelper(it).attachToRecyclerView(this)
            }
        }
        requireView().findViewById<DurationTimeLineView>(R.id.trimmerTimelineView).setMaxDuration(viewModel.getTrimRule().maxVideoDurationMs)
        requireView().findViewById<View>(R.id.trimmerSumDurationView).isVisible = requireView().findViewById<ConstraintLayout>(R.id.trimmerParentView).context.isThemeAttrEnabled(R.attr.trimmerSumDurationVisible)
        // This runs after the play button's initial visibility has come from the layout.
        // setPlaybackAllowed keeps that visibility only when the theme allows playback.
        setPlaybackAllowed(requireView().findViewById<ConstraintLayout>(R.id.trimmerParentView).context.isThemeAttrEnabled(R.attr.trimmerPlayButtonVisible))
    }

    private fun observeViewModel() {
        viewModel.apply {
            playbackPositionLiveData.nonNull().observe(viewLifecycleOwner) {
                requireView().findViewById<TrimmerView>(R.id.trimmerView).setPlayerPosition(it)
            }
            // Parameter events are consumed once, so a recreated view does not apply old trimmer
            // parameters again.
            durationLiveData.nonNull().observe(viewLifecycleOwner) { trimmerParamsEvent ->
                trimmerParamsEvent?.consume()?.let {
                    requireView().findViewById<TrimmerView>(R.id.trimmerView).setParams(it)
                }
            }
            thumbnailCallback = {
                requireView().findViewById<TrimmerView>(R.id.trimmerView).setIndexedThumbBitmap(it)
            }
            getRangeLiveData().nonNull().observe(viewLifecycleOwner) {
                requireView().findViewById<TrimmerView>(R.id.trimmerView).thumbsRotation = it
            }
            getStateLiveData().nonNull().observe(viewLifecycleOwner) { trimmerMode ->
                setupViewsForMode(trimmerMode)
            }
            // The index is consumed either way, but it reaches the adapter only while drag
            // reordering is off.
            currentIndexLiveData.nonNull().observe(viewLifecycleOwner) { index ->
                index?.consume()?.let {
                    if (touchCallback?.isEnabled == false) {
                        videoThumbAdapter.selectCell(it)
                    }
                }
            }
            durationResult.nonNull().observe(viewLifecycleOwner, ::updateDurationResult)
            // Drag reordering is enabled only when the view model reports multiple videos.
            multipleVideosLiveData.nonNull().observe(viewLifecycleOwner) {
                touchCallback?.isEnabled = it
            }
            playState.nonNull().observe(viewLifecycleOwner) {
                // A state with an icon attribute shows that icon and requests a visible button. A
                // null attribute hides the button.
                val isVisible = it.iconAttrResId?.let { themeAttr ->
                    requireView().findViewById<AppCompatImageButton>(R.id.trimPlayButton).apply {
                        val id = requireContext().getThemeResourceId(themeAttr)
                        setImageResource(id)
                    }
                    true
                } ?: false

                // While dragging is enabled, the drag handlers in itemTouchListener decide whether
                // the play button shows, so this observer leaves it alone.
                if (touchCallback?.isEnabled == false) {
                    setPlayButtonVisibility(isVisible)
                }
            }
            trimmerItemsLiveData.nonNull().observe(viewLifecycleOwner) { cells ->
                videoThumbAdapter.items = cells.toMutableList()
            }
        }

        observeLoadingState()
    }

    private fun observeLoadingState() {
        viewModel.resultLiveData.observe(viewLifecycleOwner, waitDialogCallback)
    }

    /**
     * Some states need a picker activity. Its result, or an empty list if there is none, is handed
     * to the host as ADD_TO_TRIMMER. Ready content is handed over directly. Any other state is
     * ignored.
     */
    private fun loadGalleryVideos() {
        viewModel.run {
            when (val request = createMediaPickerRequest(requireContext())) {
                is HostedComponent.UiState.RequestUi -> {
                    launchMediaPicker(
                        hostFragment = WeakReference(this@VideoTrimmerFragment),
                        intent = request.intent,
                        block = { galleryHandler?.onMediaSelected(ItemMode.ADD_TO_TRIMMER, it ?: emptyList()) }
                    )
                }
                is HostedComponent.UiState.Content -> {
                    galleryHandler?.onMediaSelected(ItemMode.ADD_TO_TRIMMER, request.content ?: emptyList())
                }
                else -> Unit
            }
        }
    }

    private fun updateDurationResult(data: VideoTrimmerViewModel.DurationResult) {
        requireView().findViewById<DurationTimeLineView>(R.id.trimmerTimelineView).setDurationList(data.durationList)
        // A position of -1 means no single clip changed, so only the duration list is refreshed.
        if (data.videoPosition != -1) {
            requireView().findViewById<DurationTimeLineView>(R.id.trimmerTimelineView).setDurationAt(
                data.videoPosition,
                data.changedVideoDurationMs,
                data.markDurationExceedsLimit,
            )
        }
        requireView().findViewById<TextView>(R.id.trimmerSumDurationView).apply {
            // isActivated is set first because the when below reads it. For example, a total over
            // the limit shows the "exceeded" text and also disables the trimmer on the last line.
            isActivated = data.markDurationExceedsLimit
            text = when {
                isActivated -> getString(R.string.trimmer_sum_duration_exceeded, data.formattedDuration)
                else -> getString(R.string.trimmer_sum_duration, data.formattedDuration)
            }
        }
        requireView().findViewById<TrimmerView>(R.id.trimmerView).setTrimmerState(data.markDurationExceedsLimit.not())
    }

    private fun setupViewsForMode(mode: Int) {
        // Only modes 10 and 11 are handled. Any other value leaves every view as it is.
        when (mode) {
            // selection of videos in the thumbnail list
            10 -> {
                requireView().findViewById<View>(R.id.trimmerCancelView).visibility = View.GONE
                requireView().findViewById<View>(R.id.trimmerView).visibility = View.GONE
                requireView().findViewById<View>(R.id.trimmerTimelineView).visibility = View.GONE
                requireView().findViewById<View>(R.id.trimmerBackView).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.trimmerRotateButton).visibility = View.GONE
                requireView().findViewById<View>(R.id.trimmerRv).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.trimmerContentHint).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.trimDoneView).text = getString(R.string.trimmer_action_next)
                requireView().findViewById<TextView>(R.id.trimmerTitleView).setText(R.string.trimmer_title_select)
            }
            // trimming of the selected video
            11 -> {
                requireView().findViewById<View>(R.id.trimmerCancelView).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.trimmerTimelineView).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.trimmerBackView).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.trimmerTitleView).setText(R.string.trimmer_title_trim)
                requireView().findViewById<View>(R.id.trimmerView).visibility = View.VISIBLE
                // The rotate button, which applies the trim changes, appears only when the editor
                // config supports rotation in the trimmer.
                requireView().findViewById<View>(R.id.trimmerRotateButton).visibility = if (viewModel.getEditorConfig().trimmerSupportsRotation) View.VISIBLE else View.GONE
                requireView().findViewById<View>(R.id.trimmerRv).visibility = View.GONE
                requireView().findViewById<View>(R.id.trimmerContentHint).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.trimDoneView).text = getString(R.string.trimmer_action_apply)
            }
        }
    }

    /**
     * This is created with the fragment but first used in createTouchCallback during
     * onViewCreated, so it is ready by then.
     */
    private val itemTouchListener = object : TouchCallbackListener {

        // The bounds are measured once, on the first query after layout. Later moves or size
        // changes of that area are not picked up.
        private val deletableRect: Rect by lazy(LazyThreadSafetyMode.NONE) {
            requireView().findViewById<View>(R.id.trimmerDeletableAreaParentView).getOffsetViewBounds()
        }

        // Dragging a thumb pauses playback, refreshes the current index, hides the play button,
        // hides the delete area and disables the back and done actions. onReleased undoes each of
        // these steps.
        override fun onDragStarted() {
            viewModel.run {
                pauseVideo()
                refreshCurrentIndex()
            }
            setPlayButtonVisibility(false)
            requireView().findViewById<View>(R.id.trimmerDeletableAreaParentView).isInvisible = true
            setActionsEnabled(false)
        }

        override fun onReleased() {
            viewModel.startPlayback()
            setPlayButtonVisibility(true)
            requireView().findViewById<View>(R.id.trimmerDeletableAreaParentView).isVisible = true
            setActionsEnabled(true)
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder) {
            viewModel.run {
                // The range at the swiped holder's adapter position is removed, and then the item
                // list is rebuilt so the adapter stays in step.
                removeRange(viewHolder.adapterPosition)
                updateTrimmerItems()
            }
        }

        override fun isInDeletableArea(rect: Rect): Boolean {
            // A dragged thumb counts as deletable only when its whole rectangle lies inside the
            // delete area.
            return deletableRect.contains(rect)
        }

    }

    private fun setPlayButtonVisibility(isVisible: Boolean) {
        requireView().findViewById<View>(R.id.trimPlayButton).isVisible = isVisible && playbackAllowed
    }

    private fun setPlaybackAllowed(isAllowed: Boolean) {
        playbackAllowed = isAllowed
        // The current visibility is re-evaluated against the new flag. For example, a visible
        // button with isAllowed false becomes hidden, while a hidden button stays hidden even when
        // isAllowed is true.
        setPlayButtonVisibility(isVisible = requireView().findViewById<View>(R.id.trimPlayButton).isVisible)
    }

    private fun setActionsEnabled(isEnabled: Boolean) {
        requireView().findViewById<AppCompatImageView>(R.id.trimmerBackView).isEnabled = isEnabled
        requireView().findViewById<TextView>(R.id.trimDoneView).isEnabled = isEnabled
    }

    /**
     * The host implements this to receive results, lifecycle notices and back requests.
     * onTrimResult receives result code 1 on success.
     */
    interface ActionCallback : GalleryListener {
        fun onTrimResult(resultCode: Int, videoRecords: List<VideoRecord>, trackDataList: List<EditorArgs.TrackInfo>?)
        fun onFragmentResumed()
        fun onBackRequested()
        fun onTrimCancelled()
    }

    companion object {

        private const val EXTRA_VIDEO_LIST = "EXTRA_VIDEO_LIST"
        private const val EXTRA_TRACK_DATA = "EXTRA_TRACK_DATA"
        /**
         * These keys are public while the others are private. newInstance writes
         * galleryVideoDownloadsAllowed under EXTRA_PREDEFINED_VIDEOS, and onViewCreated reads it
         * back as isGalleryDownloadAllowed.
         */
        const val EXTRA_PREDEFINED_VIDEOS = "EXTRA_PREDEFINED_VIDEOS"
        const val EXTRA_SESSION_WAS_RESTORED = "EXTRA_SESSION_WAS_RESTORED"

        fun newInstance(
            videos: List<VideoRange>,
            trackData: TrackData?,
            galleryVideoDownloadsAllowed: Boolean,
            sessionWasRestored: Boolean
        ) = VideoTrimmerFragment().apply {
            // The arguments survive fragment recreation, so the lazy properties and onViewCreated
            // can read them again after a restore.
            arguments = bundleOf(
                EXTRA_VIDEO_LIST to videos,
                EXTRA_PREDEFINED_VIDEOS to galleryVideoDownloadsAllowed,
                EXTRA_TRACK_DATA to trackData,
                EXTRA_SESSION_WAS_RESTORED to sessionWasRestored
            )
        }
    }
}
