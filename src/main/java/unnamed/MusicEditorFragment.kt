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
import android.view.SurfaceView
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.android.sdk.ve.timeline.music.widget.VoiceRecordingButton
import com.fenriro.android.sdk.ve.timeline.music.widget.VoiceRecordingControllerView
import com.fenriro.android.sdk.ve.timeline.widget.timeline.TimelineContainerView
import com.fenriro.android.sdk.ve.timeline.widget.timeline.TimelineMode
import com.fenriro.android.sdk.ve.timeline.widget.timeline.TimelineVideoView
import com.fenriro.sdk.ve.player.MusicEffect
import com.fenriro.sdk.veui.ui.PlaybackControllerView
import kotlinx.coroutines.flow.collect
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.qualifier.named
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

class MusicEditorFragment : WindowInsetsFragment(), VolumeBottomSheet.EditVolumeCallback {
    override val layoutResId: Int = R.layout.music_editor

    private val timelineEffectEditorSurfaceView: SurfaceView
        get() = requireView().findViewById(R.id.timelineEffectEditorSurfaceView)
    private val editorLayout: View
        get() = requireView().findViewById(R.id.editorLayout)
    private val voiceRecordButton: VoiceRecordingButton
        get() = requireView().findViewById(R.id.voiceRecordButton)
    private val timelineContainer: TimelineContainerView
        get() = requireView().findViewById(R.id.timelineContainer)
    private val playbackView: PlaybackControllerView
        get() = requireView().findViewById(R.id.playbackView)
    private val voiceRecordingControllerView: VoiceRecordingControllerView
        get() = requireView().findViewById(R.id.voiceRecordingControllerView)
    private val effectsRecycler: RecyclerView
        get() = requireView().findViewById(R.id.effectsRecycler)
    private val timelineEffectEditorActionButtonsContainer: View
        get() = requireView().findViewById(R.id.timelineEffectEditorActionButtonsContainer)
    private val timelineEffectEditorVoiceRecordingContainer: View
        get() = requireView().findViewById(R.id.timelineEffectEditorVoiceRecordingContainer)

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
            viewModel.saveMusicEffects()
            closeEditor()
        }

        override fun onPlay() {
            viewModel.togglePlaying()
        }

        override fun cancel() {
            viewModel.handleBackPress()
        }
    }
    private val voiceRecordingCallback = object : VoiceRecordingButton.Callback {
        override fun onStart() {
            viewModel.checkTrackLimit()
        }

        override fun onStop() {
            viewModel.stopVoiceRecording()
        }
    }
    private val voiceControllerCallback = object : VoiceRecordingControllerView.Callback {
        override fun onDone() {
            viewModel.resetEditState()
        }

        override fun cancel() {
            viewModel.handleBackPress()
        }

        override fun reset() {
            viewModel.restartVoiceRecording()
        }
    }

    /**
     * Add, Effects and Voice run only when showCurrentMessage allows; Voice first stops playback and
     * then enters START_VOICE_RECORDING. Volume opens the video volume sheet through
     * EDIT_VIDEO_VOLUME, as a tap on the timeline does. The track sheet (Trim, or the selected
     * track's Edit) and the equalizer sheet open with no such check.
     */
    private val adapter: EffectsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        EffectsAdapter(viewModel.buildActionItems()) { action ->
            when (action) {
                is MusicAction.Add, is MusicAction.Effects -> {
                    if (viewModel.showCurrentMessage()) {
                        applyActionOf(action)
                    }
                }
                is MusicAction.Voice -> {
                    if (viewModel.showCurrentMessage()) {
                        viewModel.stopPlayback()
                        viewModel.setViewState(MusicEditorViewModel.ViewState.START_VOICE_RECORDING)
                    }
                }
                is MusicAction.Trim, is MusicAction.Edit -> {
                    BottomTrimSheetFragment.newInstance()
                        .show(childFragmentManager, TAG_EDIT_TRACK_SHEET)
                }
                is MusicAction.Equalizer -> {
                    EqualizerEffectsDialog.create()
                        .show(childFragmentManager, TAG_EDIT_EQUALIZER_SHEET)
                }
                is MusicAction.Volume -> {
                    viewModel.setViewState(MusicEditorViewModel.ViewState.EDIT_VIDEO_VOLUME)
                }
                is MusicAction.Delete -> {
                    viewModel.removeSelected()
                }
            }
        }
    }

    // Either selects the loaded track right away or asks the view model to pick one first
    private fun applyActionOf(action: MusicAction) {
        // Playback is paused before loading. Loaded applies the track at once, PickRequired hands
        // a weak reference to this fragment and a callback to the picker, and any other result is
        // dropped.
        viewModel.setPlaying(false)
        val result = viewModel.createMusicPickerRequest(requireContext(), action)
        if (result is HostedComponent.UiState.RequestUi) {
            viewModel.startIntentDispatch(WeakReference(this), result.intent) { track ->
                selectAudio(track)
            }
        } else if (result is HostedComponent.UiState.Content) {
            selectAudio(result.content)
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
            viewModel.handleBackPress()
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
            viewModel.detachPreviewSurface(it)
            viewModel.releaseResources()
        }
    }

    override fun onStop() {
        super.onStop()
        viewModel.stopPlayback()
    }

    override val insetsView: Sequence<View>
        get() = sequenceOf(editorLayout)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The player is built first and the video volume in effect taken as the saved one, then the
        // recorder and video data are set before the surface is attached, and the views are
        // configured before observers start delivering values to them.
        viewModel.initTimeline()
        viewModel.syncVolumeFromEditor()
        viewModel.prepareVoiceRecorder()
        viewModel.setVideoRecords(videoData.videos)
        viewModel.attachPreviewSurface(timelineEffectEditorSurfaceView.holder)
        setupViews()
        observeData()
    }

    /**
     * The view model is told first so it can finish its work before the back stack pops this
     * fragment.
     */
    private fun closeEditor() {
        viewModel.releaseRecorder()
        parentFragmentManager.popBackStack()
    }

    /**
     * A null track list counts as empty; a pending voice record alone is enough to return true.
     */
    private fun hasTracks(): Boolean {
        return (viewModel.effectList.value?.isNotEmpty() == true)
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

        timelineContainer.actionCallback = object : TimelineContainerView.ActionCallback {
            // Both flags start false and nothing in this object changes them, so effects report as
            // immovable and the timeline as not scrollable.
            private var effectMovable: Boolean = false
            private var scrollable: Boolean = false

            override fun setTrackDragging(dragging: Boolean) {
            }

            override fun getTimelineDuration() = viewModel.musicEditorConfig.totalDuration

            override fun isEffectMovable() = effectMovable

            override fun onEffectSelected(effect: TimelineItem) {
                // Items are expected to be MusicEffect, so a hard cast throws for anything else;
                // onEffectRemoved uses a safe cast, so null or other types reach the view model as
                // null.
                viewModel.selectEffect(effect as MusicEffect)
            }

            override fun onThumbParamsChanged(thumbParams: TimelineVideoView.ThumbParams) {
                viewModel.loadThumbs(
                    thumbParams,
                    videoData.videos,
                )
            }

            override fun onPositionChanged(
                position: Int,
                isSeekAllowed: Boolean,
                fromPlaybackThread: Boolean,
            ) {
                viewModel.setVideoPosition(position, isSeekAllowed, fromPlaybackThread)
            }

            override fun onEffectRemoved(effect: TimelineItem?) {
                viewModel.toggleSelection(effect as? MusicEffect)
            }

            override fun canSelectEffect(effect: TimelineItem) = true

            override fun duplicateEffect(effect: TimelineItem): TimelineItem =
                viewModel.withDefaultTransform(effect as MusicEffect)

            override fun onPlaybackRequested() {
                // Requesting playback from the timeline opens the video volume sheet through the
                // EDIT_VIDEO_VOLUME observer rather than starting playback.
                viewModel.setViewState(MusicEditorViewModel.ViewState.EDIT_VIDEO_VOLUME)
            }

            override fun onScrollStarted() {
                viewModel.stopPlayback()
            }

            override fun isScrollable() = scrollable
            override fun formatTime(time: Long) = viewModel.timelineDurationFormatterValue.format(time)
        }

        val timelineProvider = inject<TimelineViewProvider>(
            named("musicEffectTimelineViewProvider")
        )

        timelineContainer.setTimelineViewProvider(timelineProvider.value)
        timelineContainer.setTimelineCount(viewModel.musicEditorConfig.maxTrackCount)
        timelineContainer.setFollowPlayer(true)
        playbackView.setCallback(callback)
        voiceRecordButton.setCallback(voiceRecordingCallback)
        voiceRecordingControllerView.callback = voiceControllerCallback
        effectsRecycler.adapter = adapter
    }

    /**
     * Runs inside viewModel.run, so unqualified names resolve to the view model first; fragment
     * methods that share a name with view-model methods must be called through
     * this@MusicEditorFragment.
     */
    private fun observeData(): Unit = viewModel.run {
        playing.nonNull().reObserve(viewLifecycleOwner) { isPlaying ->
            playbackView.setPlaying(isPlaying)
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
        currentPosition.nonNull().reObserve(viewLifecycleOwner) { position ->
            timelineContainer.setPlayerPosition(position.toLong())
        }
        // Thumbnail metadata comes as a one-shot event, so consume returns null on redelivery and
        // nothing is set again.
        thumbMeta.nonNull().observe(viewLifecycleOwner) {
            it?.consume()?.let(timelineContainer::setThumbsMeta)
        }
        // Collection runs on the view's lifecycle scope and pauses whenever the view drops
        // below STARTED.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            thumbRequestFlow.collect { timelineContainer.setIndexedThumbBitmap(it) }
        }
        // With tracks or a pending recording, done asks for confirmation before resetting; with
        // nothing recorded it closes straight away.
        getDialogRequest().observe(viewLifecycleOwner) {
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
        getVoiceRecordingEvents().observe(viewLifecycleOwner) {
            it?.consume()?.let { recordingResult ->
                voiceRecordButton.setRecording(recordingResult.isRecording)
                timelineContainer.apply {
                    if (recordingResult.isRecording) {
                        setSingleStartPosition(recordingResult.positionMs)
                    } else {
                        setSingleEndPosition(recordingResult.positionMs)
                    }
                }
            }
        }

        effectList.nonNull().reObserve(viewLifecycleOwner) { list ->
            timelineContainer.setTrackList(list)
            // The effects adapter enables or disables its actions depending on whether any track
            // exists.
            adapter.setHasTracks(list.isNotEmpty())
        }
        selectedEffectData.observe(viewLifecycleOwner) { effect ->
            timelineContainer.setSelectedEffect(effect)
            adapter.setEditable(effect != null && viewModel.canRemove(effect))
            adapter.setTrackActions(viewModel.getAvailableActions(effect))
        }
        getVoiceRecordingEvents().nonNull().reObserve(viewLifecycleOwner) { event ->
            adapter.setEditorEnabled(!event.content.isRecording)
        }

        editorMessageEvents.observe(viewLifecycleOwner) {
            it?.consume()?.let { message -> onEditorMessage(message) }
        }
        volumeLiveData.nonNull().reObserve(viewLifecycleOwner) { volume ->
            val volumePercentString = getString(R.string.edit_track_volume_percent, (volume * PERCENT).roundToInt())
            timelineContainer.setVideoVolumeString(volumePercentString)
        }
    }

    /**
     * Returns to normal editing: playback and action controls shown, recording UI hidden and
     * reset, timeline touchable in MULTI mode.
     */
    private fun showPlaybackView() {
        playbackView.visibility = View.VISIBLE
        playbackView.setPlayVisible(true)
        playbackView.setCancelDoneVisible(true)
        playbackView.animate().alpha(1f)
        voiceRecordingControllerView.visibility = View.GONE
        timelineEffectEditorActionButtonsContainer.visibility = View.VISIBLE
        effectsRecycler.animate().alpha(1f)
        adapter.setEditorEnabled(true)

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
        voiceRecordingControllerView.setDoneVisible(true)
        voiceRecordingControllerView.setResetVisible(true)
        playbackView.setPlayVisible(true)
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
        playbackView.setPlayVisible(false)
        playbackView.setCancelDoneVisible(false)
        timelineEffectEditorActionButtonsContainer.visibility = View.GONE
        voiceRecordingControllerView.visibility = View.VISIBLE
        voiceRecordingControllerView.setDoneVisible(false)
        voiceRecordingControllerView.setResetVisible(false)
        timelineEffectEditorVoiceRecordingContainer.visibility = View.VISIBLE
        timelineContainer.setEnabledTouch(false)
        timelineContainer.resetSingleTimeline()
        timelineContainer.mode = TimelineMode.SINGLE
    }

    private fun resetEffects() {
        // Nothing is reset unless the user confirms the dialog.
        viewModel.getConfirmationDialogProvider().showAlertDialog(
            fragmentManager = childFragmentManager,
            alertType = ConfirmationDialogType.RESET_EFFECTS,
            doOnPositive = {
                with(viewModel) {
                    resetEditState()
                    // Inside with(viewModel) this call reaches the view model's
                    // restoreInitialEffects, whereas closeEditor is qualified to reach the
                    // fragment.
                    restoreInitialEffects()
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
            ErrorEvent.TrimLimit -> getString(R.string.ve_music_error_c, viewModel.musicEditorConfig.minVoiceRecordDurationMs / 1000f)
            EditorMessage.NotEnoughSpace -> getString(R.string.ve_music_error_d, viewModel.musicEditorConfig.minTrackDurationMs / 1000f)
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
