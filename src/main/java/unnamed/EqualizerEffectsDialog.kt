/*
 * Shows a bottom sheet that lists equalizer effect items in a horizontal row, passes a tapped
 * item's effect to the shared view model, and previews the requested effect through the view
 * model's player. Two view-model streams drive it: the dialog request sets the title and restarts
 * playback, and the preset list refreshes the adapter and the scroll position. The player is
 * shared state whose lifecycle this dialog drives: it resumes in onStart, pauses in onStop and is
 * released on dismiss.
 */
package unnamed

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.ve.player.MusicEffect
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

class EqualizerEffectsDialog : BottomSheetDialogFragment() {

    companion object Factory {
        fun create(): EqualizerEffectsDialog = EqualizerEffectsDialog()
    }

    /**
     * Scoped to the host activity through Koin, so the player, streams and pending job it exposes
     * outlive this fragment.
     */
    private val viewModel by sharedViewModel<MusicEditorViewModel>()
    private val editor by inject<CameraConfig> { parametersOf(this) }

    /**
     * Built on first access without synchronization, which holds as long as it is only touched
     * from the main thread; each tap applies that item's effect through the view model.
     */
    private val adapter by
    lazy(LazyThreadSafetyMode.NONE) {
        EffectTrackAdapter(this@EqualizerEffectsDialog.editor) { data ->
            viewModel.applyCheckableEffect(data)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Outside taps no longer close the sheet, and the done button dismisses it explicitly.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnShowListener { expandBottomSheet(dialog, it) }
        return dialog
    }

    /**
     * Runs once the dialog is shown, when the sheet view exists; if the lookup returns null
     * nothing happens, otherwise the sheet is laid out again and can no longer be hidden by
     * dragging.
     */
    private fun expandBottomSheet(dialog: Dialog, di: DialogInterface) {
        val bottomSheet: View? = dialog.findViewById(R.id.design_bottom_sheet)
        bottomSheet?.let {
            it.requestLayout()
            BottomSheetBehavior.from(it).isHideable = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val ctx = requireContext()
        // Inflates through a themed wrapper so the layout takes the style named by this attribute
        // instead of the host's theme.
        val r = ctx.getThemeResourceId(R.attr.editEqualizerDialogTheme)
        val ctw = ContextThemeWrapper(activity, r)
        return inflater.cloneInContext(ctw).inflate(R.layout.dialog_edit_equalizer_effects, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<View>(R.id.editTrackDoneBtn).setOnDebouncedClicked { dismiss() }
        setupRecyclerView()
        observeState()
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.editTrackEqualizerRecyclerView).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = this@EqualizerEffectsDialog.adapter
            // With no item animator, a newly submitted list does not animate its items.
            itemAnimator = null
        }
    }

    private fun observeState() {
        viewModel.selectedEffectData.observe(viewLifecycleOwner) { pw ->
            renderTitle(pw)
        }

        viewModel.equalizerPresets.adapt().observe(viewLifecycleOwner) { list ->
            applyEffects(list)
        }
    }

    private fun renderTitle(pw: MusicEffect?) {
        // A null request leaves both the title and the playback unchanged.
        if (pw != null) {
            requireView().findViewById<TextView>(R.id.editTrackTitle).text = pw.sourceTitle
            startPlayback(pw)
        }
    }

    private fun startPlayback(pw: MusicEffect) {
        viewModel.editMusicPlayer.apply {
            // A player that is already playing is paused and released before it takes the new
            // source.
            if (isPlaying()) {
                pause()
                release()
            }
            setSource(requireContext().applicationContext, pw.playUri)
            prepare()
            setLooping(true)
            setSpeedRange(pw.toSpeedRange())
            start()
            setVolume(pw.volume)
        }
    }

    private fun applyEffects(list: List<CheckableEffect>) {
        val recycler = requireView().findViewById<View>(R.id.editTrackEqualizerRecyclerView)
        // An empty list hides the row instead of showing a blank strip.
        recycler.isVisible = list.isNotEmpty()
        adapter.submitList(list)
        val selectedMusic = findSelectedMusic(list)
        // Example: with five items and the third one checked, the list scrolls to 2; with nothing
        // checked, it scrolls to 0.
        val selectedIndex = selectedMusic?.let { list.indexOf(it) } ?: 0
        requireView().findViewById<RecyclerView>(R.id.editTrackEqualizerRecyclerView).scrollToPosition(selectedIndex)
    }

    private fun findSelectedMusic(items: List<CheckableEffect>): CheckableEffect? {
        // The first checked item wins.
        return items.find { it.checked }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Releasing the player and cancelling the pending job here keeps nothing running after the
        // sheet closes.
        viewModel.editMusicPlayer.release()
        viewModel.cancelPendingJob()
    }

    override fun onStart() {
        super.onStart()
        // Resumes the preview each time the sheet becomes visible and asks for position updates
        // again.
        viewModel.editMusicPlayer.start()
        viewModel.editMusicPlayer.requestCurrentPositionUpdates()
    }

    override fun onStop() {
        super.onStop()
        viewModel.editMusicPlayer.pause()
        // Runs on every stop, for example when the app goes to the background, so the preview does
        // not keep playing.
        viewModel.editMusicPlayer.stopPlayback()
    }
}
