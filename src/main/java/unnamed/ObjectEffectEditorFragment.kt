/*
 * Runs an editor screen where text and sticker effects are placed on a video. The arguments carry
 * the video list, the effect type and an optional initial effect uuid; they are read lazily and
 * passed to the view model. Timeline, board and playback callbacks turn user gestures into view
 * model calls. In return, observeData feeds the view model's position, thumbnails, effect lists,
 * selection and messages into the timeline, board and tool list. Text and sticker creation run in
 * dialogs opened through the activity's navigator, and their results come back through the
 * PreviewListener and ResultListener overrides.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.ParcelUuid
import android.util.Size
import android.view.SurfaceView
import android.view.View
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.android.sdk.ve.timeline.widget.timeline.TimelineContainerView
import com.fenriro.android.sdk.ve.timeline.widget.timeline.TimelineVideoView
import com.fenriro.sdk.veui.ui.DialogNavigator
import com.fenriro.sdk.veui.ui.PlaybackControllerView
import com.fenriro.sdk.veui.ui.PreviewListener
import com.fenriro.sdk.veui.ui.ResultListener
import com.fenriro.sdk.veui.ui.widget.BoardView
import kotlin.LazyThreadSafetyMode.NONE
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.collect
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import unnamed.EditorTool.AddSticker
import unnamed.EditorTool.AddText
import unnamed.EditorTool.EditText
import unnamed.EditorTool.RemoveObjectEffect
import unnamed.ObjectEffect.StickerEffect
import unnamed.ObjectEffect.TextEffect

internal class ObjectEffectEditorFragment :
    BaseFragment(),
    PreviewListener,
    ResultListener {

    override val layoutResId = R.layout.object_effect_editor

    /**
     * Only the layout container gets window insets. Each inset change makes the board visible
     * again, which undoes setBoardVisible(false) from the text tools.
     */
    override val insetsView: Sequence<View>
        get() = sequenceOf(
            requireView().findViewById<ConstraintLayout>(R.id.layoutContainer)
        )

    override fun onInsetsChanged() {
        setBoardVisible(true)
    }

    /**
     * These views are looked up on every access rather than cached, so they always match the
     * current view. They work only while requireView succeeds, between onViewCreated and
     * onDestroyView.
     */
    private val timelineView: TimelineContainerView
        get() = requireView().findViewById(R.id.timelineEffectEditorTimelineView)
    private val boardView: BoardView
        get() = requireView().findViewById(R.id.timelineEffectEditorBoardView)
    private val surfaceView: SurfaceView
        get() = requireView().findViewById(R.id.timelineEffectEditorSurfaceView)

    private val viewModel: ObjectEffectEditorViewModel by viewModel()

    /**
     * Read on first use from the arguments stored by newInstance. A missing value throws
     * IllegalArgumentException with this message, and NONE skips the lock, so access is expected
     * on one thread.
     */
    private val videoData: VideoList by lazy(NONE) {
        requireNotNull(requireArguments().getParcelable(EXTRA_VIDEO_DATA)) {
            "'parcelable' data must be set!"
        }
    }

    /**
     * Holds the Java Class stored by newInstance; for example, TextEffect::class arrives as
     * TextEffect's Class object. An absent argument makes the cast to a non-null type throw.
     */
    private val effectType: Class<out ObjectEffect> by lazy(NONE) {
        requireArguments().getSerializable(EXTRA_EFFECT_TYPE) as Class<out ObjectEffect>
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Set in onAttach so the effect type is in the view model before onViewCreated and the
        // lazy adapter use it.
        viewModel.effectType = effectType
    }

    private val playbackCallback =
        object : PlaybackControllerView.Callback {

            override fun onPlay() {
                viewModel.togglePlaying()
            }

            // Saving is started asynchronously, and the screen is popped straight away without
            // waiting for it to finish.
            override fun onDone() {
                viewModel.saveEffectsAsync()
                popBackStack()
            }

            // Cancel goes through onBackPressed, so unsaved changes bring up the reset
            // confirmation instead of closing at once.
            override fun cancel() {
                onBackPressed()
            }
        }

    /**
     * Built lazily because its items depend on effectType. The click handler branches on the kind
     * of tool that was tapped.
     */
    private val effectsAdapter: EffectsAdapter by lazy(NONE) {
        EffectsAdapter(viewModel.buildEffectItems(effectType)) { effect ->
            when (effect) {
                is AddText -> {
                    // When the view model refuses another effect, the click is ignored and no
                    // dialog opens.
                    if (!viewModel.showCurrentMessage()) return@EffectsAdapter
                    // Editing is switched off and the board hidden while the text dialog is open;
                    // the board becomes visible again on the next inset change.
                    viewModel.setPlaying(false)
                    setBoardVisible(false)
                    (requireActivity() as? DialogNavigator)
                        ?.navigateTo(TextEffect::class, null)
                }

                is AddSticker -> {
                    if (!viewModel.showCurrentMessage()) return@EffectsAdapter
                    viewModel.setPlaying(false)
                    (requireActivity() as? DialogNavigator)
                        ?.navigateTo(StickerEffect::class, null)
                }

                is EditText -> {
                    // Edit acts only when the current selection is a TextEffect. That effect is
                    // handed to the dialog, whereas the add tools pass null.
                    val textEffect =
                        viewModel.selectedEffectData.value as? TextEffect ?: return@EffectsAdapter
                    viewModel.setPlaying(false)
                    setBoardVisible(false)
                    (requireActivity() as? DialogNavigator)
                        ?.navigateTo(TextEffect::class, textEffect)
                }

                is RemoveObjectEffect -> {
                    viewModel.removeSelected()
                }
            }
        }
    }

    private val timelineCallback =
        object : TimelineContainerView.ActionCallback {
            // The thumbnail parameters are paired with the full video list, so the view model can
            // build timeline thumbnails across all videos.
            override fun onThumbParamsChanged(thumbParams: TimelineVideoView.ThumbParams) {
                viewModel.loadThumbs(
                    thumbParams,
                    videoData.videos
                )
            }

            override fun onPositionChanged(position: Int, fromUser: Boolean, finished: Boolean) {
                viewModel.setVideoPosition(position, fromUser, finished)
            }

            override fun onScrollStarted() {
                viewModel.addDefaultEffect()
            }

            override fun setTrackDragging(mode: Boolean) {
                viewModel.shiftEffectIndices(mode)
            }

            override fun onEffectSelected(effect: TimelineItem) {
                // This cast has no check, so a TimelineItem that is not an ObjectEffect throws
                // ClassCastException. onEffectRemoved uses a safe cast and passes null instead.
                viewModel.updateEffect(effect as ObjectEffect)
            }

            override fun onEffectRemoved(effect: TimelineItem?) {
                viewModel.toggleSelection(effect as? ObjectEffect)
            }

            override fun formatTime(position: Long): String {
                return viewModel.timelineDurationFormatterValue.format(position)
            }

            // The timeline gets no copy from duplicateEffect, and canSelectEffect answers false
            // for every item. The highlight is set from the view model through setSelectedEffect.
            override fun duplicateEffect(effect: TimelineItem): TimelineItem? {
                return null
            }

            override fun isEffectMovable() = true
            override fun isScrollable(): Boolean = true

            override fun getTimelineDuration() = viewModel.maxDuration

            override fun onPlaybackRequested() {
            }

            override fun canSelectEffect(effect: TimelineItem) = false
        }
    private val boardCallback =
        object : BoardView.BoardCallback {
            // Board gestures go back to the view model; a transform stores the new coordinates for
            // that effect.
            override fun onEffectTransformed(
                effect: ObjectEffect,
                coordinatesParams: ObjectCoordinatesParams
            ) {
                viewModel.updateEffectCoordinates(effect, coordinatesParams)
            }

            override fun onEffectDragStart(effect: ObjectEffect) {
                viewModel.selectEffect(effect)
            }

            override fun onEffectRemoved(effect: ObjectEffect) {
            }

            override fun onEffectClick(effect: ObjectEffect) {
                viewModel.selectEffect(effect)
            }

            // The board takes its content size from the view model's canvas size and its rectangle
            // from the GL surface.
            override val contentSize get() = viewModel.videoSize
            override val contentRect get() = viewModel.renderer()
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is prepared and given the videos and surface before the initial selection
        // is made, the views are wired and the observers start.
        viewModel.initializePlayer()
        viewModel.setVideoRecords(videoData.videos)
        viewModel.attachPreviewSurface(surfaceView.holder)
        selectInitialEffect()
        setupViews()
        observeData()
        // The board size is only known once the view has been laid out
        if (!ViewCompat.isLaidOut(view) || view.isLayoutRequested) {
            // The listener removes itself on the first layout pass, so setSize runs once on either
            // branch with the board's laid-out width and height.
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    viewModel.previewSize = Size(boardView.width, boardView.height)
                }
            })
        } else {
            viewModel.previewSize = Size(boardView.width, boardView.height)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The surface holder is detached before the view model is released.
        viewModel.detachPreviewSurface(surfaceView.holder)
        viewModel.releaseResources()
    }

    override fun onStop() {
        super.onStop()
        // Playback stops whenever the fragment is no longer visible, not only when its view is
        // destroyed.
        viewModel.stopPlayback()
    }

    /**
     * On success the text dialog's effect is added, in place of the text with its id; on failure
     * it goes to updateEffect instead.
     */
    override fun onSuccess(effect: TextEffect) {
        viewModel.addTextEffect(effect)
    }

    override fun onFailure(effect: TextEffect) {
        viewModel.updateEffect(effect)
    }

    /**
     * A chosen bitmap with its appearance parameters, or a chosen sticker, each becomes a new
     * effect in the view model.
     */
    override fun onPreviewReady(bitmap: Bitmap, appearanceParams: AppearanceParams) {
        viewModel.addBitmapEffect(bitmap, appearanceParams)
    }

    override fun onResult(params: StickerEffectCreationParams) {
        viewModel.addStickerEffect(params)
    }

    /**
     * Public so the host can route the back press here. With changes present the user must confirm
     * before leaving; otherwise the screen pops at once.
     */
    fun onBackPressed() {
        if (viewModel.hasEffectChanges()) {
            showResetDialog()
        } else {
            popBackStack()
        }
    }

    private fun popBackStack() {
        parentFragmentManager.popBackStack()
    }

    private fun setupViews() {
        timelineView.actionCallback = timelineCallback
        // Resolved by the qualifier name, so a binding under exactly this name must exist. The
        // delegate resolves it when the next line reads provider.
        val provider by inject<TimelineViewProvider>(named("objectEffectTimelineViewProvider"))
        timelineView.setTimelineViewProvider(provider)
        // The track count and maximum visible count are set here first; the effects observer in
        // observeData updates the count again on each change.
        timelineView.setTimelineCount(viewModel.trackCount())
        timelineView.setMaxVisibleTimelineCount(viewModel.maxEffects)
        timelineView.setVideoVolumeVisible(false)

        requireView().findViewById<PlaybackControllerView>(R.id.playbackController)
            .setCallback(playbackCallback)

        requireView().findViewById<RecyclerView>(R.id.effectsList).adapter = effectsAdapter
        // The image loader is created with this fragment's context passed as a parameter.
        val glideImageLoader by inject<GlideImageLoader> { parametersOf(requireContext()) }
        boardView.setImageLoader(glideImageLoader)
        boardView.onActionCallback = boardCallback
        boardView.visibility = View.VISIBLE
    }

    private fun observeData() {
        viewModel.playing
            .observe(viewLifecycleOwner) { isPlaying ->
                requireView().findViewById<PlaybackControllerView>(R.id.playbackController)
                    .setPlaying(isPlaying)
            }
        viewModel.currentPosition
            .observe(viewLifecycleOwner) { position ->
                timelineView.setPlayerPosition(position.toLong())
                boardView.setPosition(position.toLong())
            }
        // thumbsMeta carries single-use events. A null from consume ends the handler without
        // touching the timeline.
        viewModel.thumbMeta
            .observe(viewLifecycleOwner) {
                val meta = it.consume() ?: return@observe
                timelineView.setThumbsMeta(meta)
            }

        // Thumbnail frames are collected only while the fragment is at least started. The
        // collection is tied to the view's lifecycle, so it ends with the view.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.thumbRequestFlow.collect { timelineView.setIndexedThumbBitmap(it) }
        }

        // The effects of the chosen type drive the track list; the add tool stays enabled
        // whether or not that list is empty, so the first effect can be added too.
        viewModel.getEffectsLiveData(effectType)
            .observe(viewLifecycleOwner) { effects ->
                timelineView.setTimelineCount(viewModel.trackCount())
                timelineView.setTrackList(effects)
                effectsAdapter.setAddEnabled(true)
            }
        viewModel.effectList
            .observe(viewLifecycleOwner) { effects ->
                boardView.setEffects(effects.toSet())
            }
        // A selection updates both the timeline highlight and the offered tools. A text gets edit
        // and remove, a sticker only remove, and null gets none.
        viewModel.selectedEffectData.observe(viewLifecycleOwner) {
            timelineView.setSelectedEffect(it)
            effectsAdapter.setEditorTools(it.getEditorTools())
        }
        viewModel.addEffectActionAvailable
            .observe(viewLifecycleOwner) { value ->
                effectsAdapter.setEditorEnabled(value)
            }
        // Messages are one-shot events; a null message or one already consumed shows no toast.
        viewModel.editorMessageEvents.observe(viewLifecycleOwner) { message ->
            showStatusToast(message?.consume() ?: return@observe)
        }
    }

    private fun selectInitialEffect() {
        // An initial effect is selected only when the arguments hold a uuid; newInstance stores
        // null when no effect is given.
        requireArguments().getParcelable<ParcelUuid>(EXTRA_EFFECT_UUID)?.let(viewModel::selectInitialEffect)
    }

    private fun setBoardVisible(visible: Boolean) {
        boardView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    private fun showStatusToast(message: EditorMessage) {
        val text = when (message) {
            // The configured maximum duration is divided by 1000F for the string; for example,
            // 5000 is shown as 5.0.
            EditorMessage.EffectMaxDurationLimit -> getString(
                R.string.effectLimit,
                viewModel.maxDuration / 1000F
            )

            EditorMessage.EffectNumberLimit -> getString(R.string.effectLimitReached)

            else -> null
        }
        // Message types other than the two limits map to null and show nothing.
        if (text != null) {
            Toast.makeText(requireContext(), text, Toast.LENGTH_LONG).show()
        }
    }

    private fun showResetDialog() {
        // Only a positive-click action is given, and it leaves the screen without saving the
        // effects.
        viewModel.confirmationDialogProvider
            .showAlertDialog(
                childFragmentManager,
                ConfirmationDialogType.RESET_EFFECTS,
                doOnPositive = { popBackStack() }
            )
    }

    companion object {
        private const val EXTRA_VIDEO_DATA = "EXTRA_VIDEO_DATA"
        private const val EXTRA_EFFECT_UUID = "EXTRA_EFFECT_UUID"
        private const val EXTRA_EFFECT_TYPE = "EXTRA_EFFECT_TYPE"

        /**
         * Chooses the tools for the selected effect, falling back to an empty list for null or
         * other effect types.
         */
        private fun ObjectEffect?.getEditorTools(): List<EditorTool> {
            return when (this) {
                is TextEffect -> listOf(EditText(), RemoveObjectEffect())
                is StickerEffect -> listOf(RemoveObjectEffect())
                else -> emptyList()
            }
        }

        /**
         * Stores the arguments read by the lazy properties. The effect is kept only as its uuid,
         * and the KClass as its Java Class so it fits in the Bundle.
         */
        fun newInstance(
            videoData: VideoList,
            effect: ObjectEffect?,
            effectType: KClass<out ObjectEffect>,
        ) = ObjectEffectEditorFragment().apply {
            arguments = bundleOf(
                EXTRA_VIDEO_DATA to videoData,
                EXTRA_EFFECT_UUID to effect?.uuid,
                EXTRA_EFFECT_TYPE to effectType.java,
            )
        }
    }
}
