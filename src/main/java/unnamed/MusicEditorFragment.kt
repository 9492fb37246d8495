/*
 * Hosts the music editor screen: it reads the video list from its arguments, passes it to a shared
 * MusicEditorViewModel and turns user input from the playback bar, voice recorder, timeline and
 * effects list into view-model calls. State flows back the other way through LiveData and a
 * thumbnail flow, which observeData applies to the views. The view-state value switches the layout
 * between normal editing, the stages of voice recording and the volume sheet. The rendering
 * surface is set up in onViewCreated and released, along with the player, in onDestroyView, so
 * each view lifetime gets its own pair.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.fenriro.android.sdk.ve.timeline.music.widget.VoiceRecordingButton
import com.fenriro.android.sdk.ve.timeline.music.widget.VoiceRecordingControllerView
import com.fenriro.android.sdk.ve.timeline.widget.timeline.TimelineContainerView
import com.fenriro.android.sdk.ve.timeline.widget.timeline.TimelineMode
import com.fenriro.android.sdk.ve.timeline.widget.timeline.TimelineVideoView
import com.fenriro.sdk.veui.ui.PlaybackControllerView
import kotlinx.android.synthetic.main.music_editor.*
import kotlinx.coroutines.flow.collect
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.qualifier.named
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

class MusicEditorFragment : WindowInsetsFragment(), VolumeBottomSheet.EditVolumeCallback {
    override val layoutId: Int = R.layout.music_editor

    /**
     * Without synchronization this lazy value assumes main-thread access, where fragment callbacks
     * run; requireArguments throws if no bundle was set, and a missing entry throws
     * IllegalArgumentException.
     */
    private val videoData: VideoList by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable(EXTRA_VIDEO_DATA)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }
    private val audioData: ArrayList<TrackData>? by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelableArrayList(EXTRA_AUDIO_DATA)
    }

    private val viewModel: MusicEditorViewModel by sharedViewModel()
    /**
     * Done tells the view model and then closes the editor; cancel goes through the same
     * back-press path as the system back button.
     */
    private val callback = object : PlaybackControllerView.Callback {
        override fun onDone() {
            viewModel.onDoneClicked()
            closeEditor()
        }

        override fun onPlay() {
            viewModel.onPlayClicked()
        }

        override fun cancel() {
            viewModel.onBackPressed()
        }
    }
    private val voiceRecordingCallback = object : VoiceRecordingButton.Callback {
        override fun onStart() {
            viewModel.onVoiceRecordStart()
        }

        override fun onStop() {
            viewModel.onVoiceRecordStop()
        }
    }
    private val voiceControllerCallback = object : VoiceRecordingControllerView.Callback {
        override fun onDone() {
            viewModel.onVoiceRecordDone()
        }

        override fun cancel() {
            viewModel.onBackPressed()
        }

        override fun reset() {
            viewModel.onVoiceRecordReset()
        }
    }

    /**
     * Trim and Volume run only when canEdit allows. Record first stops any recording in progress
     * and then enters START_VOICE_RECORDING. The track and equalizer sheets open with no canEdit
     * check.
     */
    private val adapter: EffectsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        EffectsAdapter(viewModel.actionsConfig) { action ->
            when (action) {
                is MusicEditorAction.Trim, is MusicEditorAction.Volume -> {
                    if (viewModel.canEdit()) {
                        applyActionOf(action)
                    }
                }
                is MusicEditorAction.Record -> {
                    if (viewModel.canEdit()) {
                        viewModel.stopRecordingIfNeeded()
                        viewModel.setViewState(MusicEditorViewModel.ViewState.START_VOICE_RECORDING)
                    }
                }
                is MusicEditorAction.EditTrack -> {
                    BottomTrimSheetFragment.newInstance()
                        .show(childFragmentManager, TAG_EDIT_TRACK_SHEET)
                }
                is MusicEditorAction.Equalizer -> {
                    EqualizerEffectsDialog.newInstance()
                        .show(childFragmentManager, TAG_EDIT_EQUALIZER_SHEET)
                }
                is MusicEditorAction.Reset -> {
                    viewModel.onResetClicked()
                }
            }
        }
    }

    // Either selects the loaded track right away or asks the view model to pick one first
    private fun applyActionOf(action: EditorAction) {
        // Playback is paused before loading. Loaded applies the track at once, PickRequired hands
        // a weak reference to this fragment and a callback to the picker, and any other result is
        // dropped.
        viewModel.setPlaying(false)
        val result = viewModel.loadTrack(requireContext(), action)
        if (result is TrackLoader.Result.PickRequired) {
            viewModel.pickTrack(WeakReference(this), result.request) { track ->
                selectAudio(track)
            }
        } else if (result is TrackLoader.Result.Loaded) {
            selectAudio(result.value)
        }
    }
    override fun onEditMusic() {
        viewModel.setViewState(MusicEditorViewModel.ViewState.EDIT_MUSIC)
    }
    /**
     * Converts the sheet's whole percent to a fraction, so 75 becomes 0.75f.
     */
    override fun onVolumeChanged(volume: Int) = with(viewModel) {
        setVolume(volume.toFloat() / PERCENT)
    }

    /**
     * A null track skips validation and adds nothing. A rejected track is not added; the toast
     * shows only when TrackValidationMessages returns text, and a null message returns silently.
     */
    fun selectAudio(tracks: TrackData?) {
        tracks?.let {
            val result = viewModel.trackDataValidator.validate(
                it.uri,
                viewModel.musicEditorConfig.totalDuration
            )
            if (result != TrackValidationResult.ACCEPTABLE) {
                val context = requireContext()
                context.showToastText(
                    TrackValidationMessages.message(result, context) ?: return
                )
                return
            }
        }
        applySelectedAudio(tracks)
    }

    private fun applySelectedAudio(tracks: TrackData?) {
        tracks?.let(viewModel::addToTrackList)
    }

    /**
     * Enabled from creation, it intercepts every back press while this fragment is registered and
     * hands it to the view model instead of popping the stack.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            viewModel.onBackPressed()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Binding the callback to this fragment as lifecycle owner removes it automatically when
        // the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host reference is weak so the view model does not keep a destroyed fragment alive.
        viewModel.attachHostFragment(WeakReference(this))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Surface and player go together here because onViewCreated builds a new surface each time
        // the view is recreated.
        timelineEffectEditorSurfaceView.holder.let {
            viewModel.releaseSurface(it)
            viewModel.releasePlayer()
        }
    }

    override fun onStop() {
        super.onStop()
        viewModel.onPause()
    }

    override fun getInsetsView(): Sequence<View> {
        return sequenceOf(editorLayout)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The recorder and video data are set before the surface is attached, and the views are
        // configured before observers start delivering values to them.
        viewModel.prepareRecorder()
        viewModel.setVideoData(videoData.videos)
        viewModel.initSurface(timelineEffectEditorSurfaceView.holder)
        setupViews()
        observeData()
    }

    /**
     * The view model is told first so it can finish its work before the back stack pops this
     * fragment.
     */
    private fun closeEditor() {
        viewModel.closeEditor()
        parentFragmentManager.popBackStack()
    }

    /**
     * A null track list counts as empty; a pending voice record alone is enough to return true.
     */
    private fun hasTracks(): Boolean {
        return (viewModel.trackList.value?.isNotEmpty() == true)
                || viewModel.hasPendingVoiceRecord()
    }

    private fun setupViews() {
        // Named Koin qualifiers pick the specific provider bindings; the lazy injections are read
        // at once.
        val timerAnimationProviderLazy = inject<TimerAnimationProvider>(
            named("voiceRecordTimerAnimationProvider")
        )
        voiceRecordButton.setTimerAnimationProvider(
            timerAnimationProviderLazy.value
        )

        timelineContainer.setActionCallback(object : TimelineContainerView.ActionCallback {
            // Both flags start false and nothing in this object changes them, so effects report as
            // immovable and the timeline as not scrollable.
            private var effectMovable: Boolean = false
            private var scrollable: Boolean = false

            override fun setTrackDragging(dragging: Boolean) {
            }

            override fun getTimelineDuration() = viewModel.musicEditorConfig.totalDuration

            override fun isEffectMovable() = effectMovable

            override fun onEffectSelected(effect: Effect2) {
                // Items are expected to be MusicEffect, so a hard cast throws for anything else;
                // onEffectRemoved uses a safe cast, so null or other types reach the view model as
                // null.
                viewModel.onEffectSelected(effect as MusicEffect)
            }

            override fun onThumbParamsChanged(thumbParams: TimelineVideoView.ThumbParams) {
                viewModel.onThumbParamsChanged(
                    thumbParams,
                    videoData.videos,
                )
            }

            override fun onPositionChanged(
                position: Int,
                isSeekAllowed: Boolean,
                fromPlaybackThread: Boolean,
            ) {
                viewModel.onPositionChanged(position, isSeekAllowed, fromPlaybackThread)
            }

            override fun onEffectRemoved(effect: Effect2?) {
                viewModel.onEffectRemoved(effect as? MusicEffect)
            }

            override fun canSelectEffect(effect: Effect2) = true

            override fun duplicateEffect(effect: Effect2): Effect2 =
                viewModel.duplicateEffect(effect as MusicEffect)

            override fun onPlaybackRequested() {
                // Requesting playback from the timeline opens the video volume sheet through the
                // EDIT_VIDEO_VOLUME observer rather than starting playback.
                viewModel.setViewState(MusicEditorViewModel.ViewState.EDIT_VIDEO_VOLUME)
            }

            override fun onScrollStarted() {
                viewModel.onScrollStarted()
            }

            override fun isScrollable() = scrollable
            override fun formatTime(time: Long) = viewModel.durationFormatter.format(time)
        })

        val timelineProvider = inject<TimelineViewProvider>(
            named("musicEffectTimelineViewProvider")
        )

        timelineContainer.setTimelineViewProvider(timelineProvider.value)
        timelineContainer.timelineCount = viewModel.musicEditorConfig.timelineCount
        timelineContainer.setFollowPlayer(true)
        playbackView.setCallback(callback)
        voiceRecordButton.setCallback(voiceRecordingCallback)
        voiceRecordingControllerView.setCallback(voiceControllerCallback)
        effectsRecycler.adapter = adapter
        viewModel.loadEffects()
    }

    /**
     * Runs inside viewModel.run, so unqualified names resolve to the view model first; fragment
     * methods that share a name with view-model methods must be called through
     * this@MusicEditorFragment.
     */
    private fun observeData(): Unit = viewModel.run {
        isPlaying().nonNull().reObserve(viewLifecycleOwner) { isPlaying ->
            playbackView.isPlaying = isPlaying
        }
        viewStateData.nonNull().reObserve(viewLifecycleOwner) { state ->
            when (state) {
                MusicEditorViewModel.ViewState.EDIT_MUSIC -> showPlaybackView()
                MusicEditorViewModel.ViewState.START_VOICE_RECORDING -> hideVoiceRecordingControls()
                MusicEditorViewModel.ViewState.STOP_VOICE_RECORDING -> showVoiceRecordingControls()
                MusicEditorViewModel.ViewState.EDIT_VIDEO_VOLUME -> {
                    showVolumeSheet()
                }
                else -> {
                    // no op
                }
            }
        }
        positionLiveData.nonNull().reObserve(viewLifecycleOwner) { position ->
            timelineContainer.setPlayerPosition(position)
        }
        // Thumbnail metadata comes as a one-shot event, so consume returns null on redelivery and
        // nothing is set again.
        thumbsData.nonNull().observe(viewLifecycleOwner) {
            it?.consume()?.let(timelineContainer::setThumbsMeta)
        }
        // Collection runs on the fragment's lifecycle scope and pauses whenever the fragment drops
        // below STARTED.
        lifecycleScope.launchWhenStarted {
            thumbsFlow.collect { timelineContainer.setIndexedThumbBitmap(it) }
        }
        // With tracks or a pending recording, done asks for confirmation before resetting; with
        // nothing recorded it closes straight away.
        doneEvent.observe(viewLifecycleOwner) {
            if (it?.consume() != null) {
                if (hasTracks()) {
                    this@MusicEditorFragment.resetEffects()
                } else {
                    this@MusicEditorFragment.closeEditor()
                }
            }
        }
        // A start result sets the recorder button to recording and places the single-timeline
        // start marker at the position; a stop result sets the end marker instead.
        actionEvent.observe(viewLifecycleOwner) {
            it?.consume()?.let { recordingResult ->
                voiceRecordButton.setRecording(recordingResult.isStartRecord)
                timelineContainer.apply {
                    if (recordingResult.isStartRecord) {
                        setSingleStartPosition(recordingResult.position)
                    } else {
                        setSingleEndPosition(recordingResult.position)
                    }
                }
            }
        }

        trackList.nonNull().reObserve(viewLifecycleOwner) { list ->
            timelineContainer.setTrackList(list)
            // The effects adapter enables or disables its actions depending on whether any track
            // exists.
            adapter.setHasTracks(list.isNotEmpty())
        }
        selectedEffect.observe(viewLifecycleOwner) { effect ->
            timelineContainer.setSelectedEffect(effect)
            adapter.setEditable(viewModel.isEffectEditable(effect))
        }
        isRecording().nonNull().reObserve(viewLifecycleOwner) { isRecording ->
            adapter.setRecording(isRecording)
        }

        editorMessage.observe(viewLifecycleOwner) {
            it?.consume()?.let { message -> onEditorMessage(message) }
        }
        volumeLiveData.nonNull().reObserve(viewLifecycleOwner) { volume ->
            val volumePercentString = getString(R.string.edit_track_volume_percent, (volume * 100).toInt())
            timelineContainer.setVideoVolumeString(volumePercentString)
        }
    }

    /**
     * Returns to normal editing: playback and action controls shown, recording UI hidden and
     * reset, timeline touchable in MULTI mode.
     */
    private fun showPlaybackView() {
        playbackView.visibility = View.VISIBLE
        playbackView.isPlayVisible = true
        playbackView.isCancelDoneVisible = true
        playbackView.animate().alpha(1f)
        voiceRecordingControllerView.visibility = View.GONE
        timelineEffectEditorActionButtonsContainer.visibility = View.VISIBLE
        effectsRecycler.animate().alpha(1f)
        adapter.isEnabled = true

        voiceRecordButton.reset()
        timelineEffectEditorVoiceRecordingContainer.visibility = View.GONE
        timelineContainer.setEnabledTouch(true)
        timelineContainer.animate().alpha(1f)
        timelineContainer.mode = TimelineMode.MULTI
    }

    /**
     * After a recording stops, done and reset become available, while the timeline stays locked
     * until the user leaves this state.
     */
    private fun showVoiceRecordingControls() {
        voiceRecordingControllerView.visibility = View.VISIBLE
        voiceRecordingControllerView.isDoneVisible = true
        voiceRecordingControllerView.isResetVisible = true
        playbackView.isPlayVisible = true
        timelineEffectEditorVoiceRecordingContainer.visibility = View.INVISIBLE
        timelineContainer.setEnabledTouch(false)
    }

    private fun showVolumeSheet() {
        // The live volume is preferred and the stored one is the fallback; 0.756 becomes 76 here
        // because roundToInt rounds.
        VolumeBottomSheet.create(((viewModel.volumeLiveData.value ?: viewModel.volume) * PERCENT).roundToInt())
            .show(childFragmentManager, TAG_EDIT_VOLUME_SHEET)
    }


    /**
     * Entering recording hides playback and action controls, locks timeline touch and switches to
     * a cleared SINGLE timeline whose markers are set by action events.
     */
    private fun hideVoiceRecordingControls() {
        playbackView.isPlayVisible = false
        playbackView.isCancelDoneVisible = false
        timelineEffectEditorActionButtonsContainer.visibility = View.GONE
        voiceRecordingControllerView.visibility = View.VISIBLE
        voiceRecordingControllerView.isDoneVisible = false
        voiceRecordingControllerView.isResetVisible = false
        timelineEffectEditorVoiceRecordingContainer.visibility = View.VISIBLE
        timelineContainer.setEnabledTouch(false)
        timelineContainer.resetSingleTimeline()
        timelineContainer.mode = TimelineMode.SINGLE
    }

    private fun resetEffects() {
        // Nothing is reset unless the user confirms the dialog.
        viewModel.confirmationManager.showConfirmation(
            fragmentManager = childFragmentManager,
            type = ConfirmationDialogType.RESET_EFFECTS,
            positiveAction = {
                with(viewModel) {
                    resetEditState()
                    // Inside with(viewModel) this call resolves to the view model's resetEffects,
                    // not this fragment's method, whereas closeEditor is qualified to reach the
                    // fragment.
                    resetEffects()
                    this@MusicEditorFragment.closeEditor()
                }
            }
        )
    }

    private fun onEditorMessage(message: EditorMessage) {
        // Known error and editor messages become toast text; any other message yields null and
        // shows nothing.
        val messageText = when (message) {
            ErrorEvent.RecordingFailed -> getString(R.string.ve_music_error_a)
            ErrorEvent.RecordingCancelled -> getString(R.string.ve_music_error_b)
            // The trim limit is divided by 1000f for display, so 3000 appears as 3.0.
            ErrorEvent.TrimLimit -> getString(R.string.ve_music_error_c, viewModel.musicEditorConfig.trimLimit / 1000f)
            EditorMessage.NotEnoughSpace -> getString(R.string.ve_music_error_d, viewModel.musicEditorConfig.trimLimit / 1000f)
            ErrorEvent.RecordingInterrupted -> getString(R.string.ve_music_error_e)
            ErrorEvent.MaxTrackCount -> getString(R.string.ve_music_error_f, viewModel.musicEditorConfig.maxTrackCount)
            EditorMessage.NoSpace -> getString(R.string.ve_music_error_g)
            else -> null
        }
        if (messageText != null) {
            Toast.makeText(requireContext(), messageText, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The tag strings name dialogs in the child fragment manager; the EXTRA keys link newInstance
     * to the lazy argument readers.
     */
    companion object {
        private const val TAG_EDIT_VOLUME_SHEET = "EditVolumeBottomSheet"
        private const val TAG_EDIT_TRACK_SHEET = "EditTrackBottomSheet"
        private const val TAG_EDIT_EQUALIZER_SHEET = "EditEqualizerEffectsBottomSheet"

        private const val EXTRA_VIDEO_DATA = "EXTRA_VIDEO_DATA"
        private const val EXTRA_AUDIO_DATA = "EXTRA_AUDIO_DATA"

        /**
         * Scale between the 0 to 100 percent values of the volume sheet and the fractional volume
         * held by the view model.
         */
        private const val PERCENT = 100

        fun newInstance(videoData: VideoList, audioData: List<TrackData>): MusicEditorFragment =
            MusicEditorFragment().apply {
                arguments = bundleOf(
                    EXTRA_VIDEO_DATA to videoData,
                    EXTRA_AUDIO_DATA to ArrayList(audioData)
                )
            }
    }
}
