/*
 * Shows a bottom-sheet dialog for trimming a music track and setting its volume, driven by a
 * MusicEditorViewModel shared with the hosting activity. State arrives through selectedEffectData.
 * onStateChanged fills the labels, sets the trimmer range, reloads editMusicPlayer only when the
 * track or equalizer preset changes, and draws the waveform. User input goes back through the
 * trimmer and cursor listeners and the volume SeekBar, each of which calls the view model.
 * Playback starts in onStart and pauses in onStop, the player is released on dismiss, and Done
 * commits the range only if isTrimLongEnough accepts it.
 */
package unnamed

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Range
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.fenriro.android.sdk.ve.timeline.music.widget.MediaTrimmerContainerView
import com.fenriro.android.sdk.ve.timeline.music.widget.MediaTrimmerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.fenriro.sdk.ve.player.MusicEffect
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.koin.getViewModel
import kotlin.math.roundToInt

class BottomTrimSheetFragment : BottomSheetDialogFragment() {

    // The view model is scoped to the hosting activity
    private val viewModel: MusicEditorViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // Resolved without synchronization on first use, which must come after the fragment is
        // attached because requireActivity needs a host.
        getKoin().getViewModel(
            null,
            null,
            { ViewModelOwner.from(requireActivity(), requireActivity()) },
            MusicEditorViewModel::class,
            null
        )
    }

    /**
     * Holds the last state rendered by onStateChanged, so each new state can be compared with it
     * to decide whether to reload the track; it is null until the first non-null state.
     */
    private var lastState: MusicEffect? = null

    /**
     * Kept as a field so this same instance can be removed from selectedEffectData when Done
     * succeeds.
     */
    private val stateObserver = Observer<MusicEffect?> { state ->
        onStateChanged(state)
    }

    /**
     * onRangeChanged sends the new range to onTrimRangeChanged; the trim starts pause
     * editMusicPlayer, and the trim ends start it again.
     */
    private val trimListener = object : MediaTrimmerView.TrimChangeListener {
        override fun onRangeChanged(
            contentRange: Range<Float>,
            isTrimmer1Selected: Boolean,
        ) {
            viewModel.onTrimRangeChanged(contentRange)
        }

        override fun onRightTrimStart() {
            viewModel.editMusicPlayer.pause()
        }

        override fun onLeftTrimEnd() {
            viewModel.editMusicPlayer.start()
        }

        override fun onLeftTrimStart() {
            viewModel.editMusicPlayer.pause()
        }

        override fun onRightTrimEnd() {
            viewModel.editMusicPlayer.start()
        }
    }

    /**
     * A drag start pauses the player and its end starts it again; a changed cursor seeks by the
     * given fraction and each drawn one sets the playback position from it.
     */
    private val cursorListener = object : MediaTrimmerView.TrimCursorListener {

        override fun onCursorDragStart() {
            viewModel.editMusicPlayer.pause()
        }

        override fun onCursorPositionChanged(progress: Float) {
            viewModel.seekEditMusicPlayer(progress)
        }

        override fun onCursorPositionUpdated(progress: Float) {
            viewModel.updatePlayerPosition(progress)
        }

        override fun onCursorDragEnd() {
            viewModel.editMusicPlayer.start()
        }
    }

    /**
     * Each getter looks the view up again through requireView, so it works only while the fragment
     * has a view and throws otherwise.
     */
    private val trimmerContainerView: MediaTrimmerContainerView
        get() = requireView().findViewById(R.id.editTrackTrimmerContainerView)

    private val trimDurationView: TextView
        get() = requireView().findViewById(R.id.editTrackTrimDurationView)

    private val trimmerCursorTimeView: TextView
        get() = requireView().findViewById(R.id.editTrackCursorTimeView)

    /**
     * Touches outside the sheet do not cancel it, and onDialogShow makes the sheet non-hideable
     * once shown, so dragging it down cannot close it either.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            setCanceledOnTouchOutside(false)
            setOnShowListener { onDialogShow(this) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Clones the inflater with the theme read from the editTrackTheme attribute, so
        // dialog_edit_track is styled by that theme rather than by the dialog's.
        val localInflater = inflater.cloneInContext(
            ContextThemeWrapper(
                activity,
                requireContext().getThemeResourceId(R.attr.editTrackTheme)
            )
        )
        return localInflater.inflate(R.layout.dialog_edit_track, container, false)
    }

    /**
     * Releases the player and cancels the view model's pending job whenever the dialog goes away,
     * whether through Done or any other dismissal.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        viewModel.editMusicPlayer.release()
        viewModel.cancelPendingJob()
    }

    override fun onStart() {
        super.onStart()
        viewModel.editMusicPlayer.start()
        // Each reported position in milliseconds is converted to a fraction by toPlaybackFraction
        // and moves the trimmer's playhead.
        viewModel.editMusicPlayer.requestCurrentPositionUpdates(
            listener = { positionMs ->
                val progress = viewModel.toPlaybackFraction(positionMs)
                trimmerContainerView.setPlayerPositionRatio(progress)
            }
        )
    }

    /**
     * Playback halts while the fragment is not started; onStart begins it again.
     */
    override fun onStop() {
        super.onStop()
        viewModel.editMusicPlayer.pause()
        viewModel.editMusicPlayer.stopPlayback()
    }

    /**
     * A null state is ignored, leaving the labels and lastState as they were.
     */
    private fun onStateChanged(state: MusicEffect?) {
        if (state != null) {

            requireView().findViewById<TextView>(R.id.editTrackNameView).text = state.sourceTitle

            // Volume is held as a fraction and shown as a percentage: 0.75 becomes 75.
            requireView().findViewById<TextView>(R.id.editTrackVolumePercentView).text =
                getString(R.string.edit_track_volume_percent, (state.volume * 100).roundToInt())

            val trimmerView = trimmerContainerView

            // The range comes from the state only while isRangeApplied() returns false; otherwise the trimmer
            // keeps the range it already has.
            if (!trimmerView.isRangeApplied()) {
                setTrimmerRange(state)
            }

            // Before the first state lastState is null, so a state with a non-null uri always
            // counts as a new track; a changed equalizer preset also forces a reload.
            val isTheSameTrack = lastState?.playUri == state.playUri &&
                lastState?.equalizer?.getFilterDescription() == state.equalizer?.getFilterDescription()

            if (!isTheSameTrack) {
                loadTrack(state)
            }

            viewModel.editMusicPlayer.setVolume(state.volume)

            if (state.waveData != null) { // Set data only of it's present
                setWaveform(state)
            }

            // Stored only after all updates, so the next comparison is made against this state.
            lastState = state
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<View>(R.id.editTrackDoneBtn).setOnDebouncedClicked {
            val range = trimmerContainerView.rangePositionsProgress

            if (viewModel.isTrimLongEnough(range)) {
                // The observer is detached before applyTrimRange, so later selectedEffectData emissions
                // no longer reach onStateChanged while the dialog closes.
                viewModel.selectedEffectData.removeObserver(stateObserver)
                viewModel.applyTrimRange(range)
                viewModel.editMusicPlayer.pause()
                dismiss()
            } else {
                // minTrackDurationMs is divided by 1000 for the message, so 3000 is shown as 3.0.
                Toast.makeText(
                    requireContext(),
                    getString(
                        R.string.edit_track_too_short,
                        viewModel.musicEditorConfig.minTrackDurationMs / 1000f
                    ),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        trimmerContainerView.setOnTrimmerChangeListener(trimListener)
        trimmerContainerView.setOnTrimmerCursorChangeListener(cursorListener)
        initVolumeControls()
        observeViewModel()
    }

    private fun initVolumeControls() {
        requireView().findViewById<View>(R.id.editTrackVolumePercentView).isVisible = true
        requireView().findViewById<View>(R.id.editTrackVolumeLabelView).isVisible = true

        // The listener is attached before progress is assigned, so an initial progress that
        // differs from the current one fires onProgressChanged and sends that volume to the view
        // model; with no state the volume defaults to 1.0, which is progress 100.
        requireView().findViewById<SeekBar>(R.id.editTrackVolumeSeekBar).apply {
            isVisible = true
            max = 100

            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean,
                ) {
                    // Progress 0..100 maps to volume 0.0..1.0, so 40 gives 0.4. fromUser is
                    // ignored, so changes made in code are forwarded as well.
                    val volume = progress / 100f
                    viewModel.setSelectedEffectVolume(volume)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    //no-op
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    //no-op
                }
            })
            progress = ((viewModel.selectedEffectData.value?.volume ?: 1.0f) * 100).roundToInt()
        }
    }

    private fun observeViewModel() {
        // Bound to viewLifecycleOwner, so these observers stop when the view is destroyed.
        viewModel.selectedEffectData.observe(viewLifecycleOwner, stateObserver)

        viewModel.playerPosition.nonNull().observe(viewLifecycleOwner) {
            trimmerCursorTimeView.text = formatDuration(it)
        }

        // A range from 5000 to 12000 shows formatDuration(7000).
        viewModel.trimRange.nonNull().observe(viewLifecycleOwner) { rangeMs ->
            trimDurationView.text = formatDuration(rangeMs.end - rangeMs.start)
            updateTrimmerPosition(rangeMs)
        }
    }

    private fun onDialogShow(dialog: Dialog) {
        val bottomSheet =
            (dialog).findViewById<View>(R.id.design_bottom_sheet)
        bottomSheet?.let {
            // If the bottom-sheet container is not found, the sheet stays hideable.
            BottomSheetBehavior.from(it).isHideable = false
        }
    }

    /**
     * Points editMusicPlayer at the state's playUri with looping on. When isRangeApplied() returns
     * true, it sends the trimmer's current range and playhead to the view model again, so they
     * apply to the new source before playback starts.
     */
    private fun loadTrack(state: MusicEffect) {
        viewModel.editMusicPlayer.pause()
        if (viewModel.editMusicPlayer.isPlaying()) {
            viewModel.editMusicPlayer.release()
        }
        with(viewModel.editMusicPlayer) {
            setSource(requireContext().applicationContext, state.playUri)
            prepare()
            setLooping(true)
        }

        if (trimmerContainerView.isRangeApplied()) {
            viewModel.onTrimRangeChanged(trimmerContainerView.rangePositionsProgress)
            viewModel.seekEditMusicPlayer(trimmerContainerView.playerPositionProgress)
        }
        viewModel.editMusicPlayer.start()
    }

    private fun updateTrimmerPosition(rangeMs: LongRangeImpl) {
        val trimmerView = trimmerContainerView

        // Mode 1 shows the range start, mode 2 the range end
        val text = when (trimmerView.mode) {
            1 -> formatDuration(rangeMs.start)
            2 -> formatDuration(rangeMs.end)
            else -> null
        }

        // The offset is the duration label's y relative to the container's y, so 420 minus 100
        // gives 320.
        trimmerContainerView.setTrimmerPositionCoordinates(
            trimDurationView.y - trimmerContainerView.y
        )

        // Any mode other than 1 or 2 passes null here.
        trimmerContainerView.setTrimmerPositionText(text)
    }

    private fun setTrimmerRange(state: MusicEffect) {
        // Turns the start position and trimmed length into fractions of the full duration: start
        // 15000, trimmed 30000 and duration 60000 give 0.25 to 0.75.
        val rangeEnd = state.startOnSourceMs + state.normalSpeedEffectDurationMs
        val range = Range(
            state.startOnSourceMs.toFloat() / state.sourceDurationMs,
            rangeEnd.toFloat() / state.sourceDurationMs
        )
        trimmerContainerView.setTrimRange(viewModel.getTrimLimitFraction(), range)
    }

    private fun setWaveform(state: MusicEffect) {
        trimmerContainerView.setSoundWaveData(requireNotNull(state.waveData), state.sourceDurationMs)
    }

    private fun formatDuration(time: Long) =
        viewModel.trimmerDurationFormatter.format(time)

    companion object {
        // Takes no arguments; all state comes from the activity-scoped view model.
        fun newInstance(): BottomTrimSheetFragment = BottomTrimSheetFragment()
    }
}
