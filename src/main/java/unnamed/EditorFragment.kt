/*
 * Runs the video editor screen by joining the overlay view, which holds the player, the timeline,
 * the effect panels and the object board, to an activity-shared EditorViewModel. User actions
 * travel from the overlay, board and effect-swipe callbacks into the view model, and LiveData from
 * the view model is pushed back into the overlay. Setup happens in lifecycle order: onAttach finds
 * the host callback, onViewCreated configures the overlay and passes the initial state,
 * onActivityCreated subscribes observers, and onStart/onStop switch playback activity. The
 * effectApplying flag is shared between observers and callbacks. Navigation out of the screen goes
 * only through OnActionCallback.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.ui.widget.WaitDialogView
import com.fenriro.sdk.veui.ui.DialogNavigator
import com.fenriro.sdk.veui.ui.ExportMusicParams
import com.fenriro.sdk.veui.ui.ExportTaskParams
import com.fenriro.sdk.veui.ui.PlaybackState
import com.fenriro.sdk.veui.ui.PreviewListener
import com.fenriro.sdk.veui.ui.ResultListener
import com.fenriro.sdk.veui.ui.StatusListener
import com.fenriro.sdk.veui.ui.widget.ActionableEffectView
import com.fenriro.sdk.veui.ui.widget.BoardView
import com.fenriro.sdk.veui.ui.widget.EditorOverlayView
import kotlin.reflect.KClass
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

/**
 * Implements the base fragment's hooks plus the status, preview and result listener callbacks, and
 * hands each of them to the shared view model or the overlay view.
 */
class EditorFragment : BaseFragment(), StatusListener, PreviewListener, ResultListener {
    /**
     * Outgoing contract to the host. onAttach looks for it first on the parent fragment, then on
     * the context. Every call goes through a nullable reference, so events are dropped when
     * neither implements it.
     */
    interface OnActionCallback {
        fun onRender()
        /**
         * Receives the video list from the fragment arguments and a snapshot copy of the view
         * model's tracks.
         */
        fun onExport(
            videoList: VideoList,
            trackList: List<TrackData>
        )

        fun onAttachLink()
        fun onExportComplete()
        fun onInteraction(interactionEffect: ObjectEffect.InteractionEffect)
        fun onClose()
    }

    companion object {
        private const val EXTRA_EDITOR_ARGS = "EXTRA_EDITOR_ARGS"
        /**
         * Arguments must be built here, because editorArgs reads this same key and throws
         * IllegalArgumentException when the parcelable is absent.
         */
        fun newInstance(args: EditorArgs) = EditorFragment().apply {
            arguments = bundleOf(EXTRA_EDITOR_ARGS to args)
        }
    }

    /**
     * Koin resolves this lazily with the activity's base context, so the first read (in
     * configureOverlayView) needs an attached activity.
     */
    private val imageLoader: GlideImageLoader by inject {
        parametersOf(requireActivity().baseContext)
    }

    private val layoutId = R.layout.fragment_editor

    /**
     * Scoped to the activity, so the same view model instance and its state are shared with other
     * fragments of that activity.
     */
    private val viewModel: EditorViewModel by sharedViewModel()

    // The same filtered streams on every start, so onStop can remove what onStart observed.
    private val appliedEffectsState by lazy(LazyThreadSafetyMode.NONE) { viewModel.getAppliedEffectsState().nonNull() }
    private val appliedEffects by lazy(LazyThreadSafetyMode.NONE) { viewModel.getAppliedEffects().nonNull() }

    /**
     * Not synchronised, so it must only be read on the main thread. Its first read happens during
     * onViewCreated.
     */
    private val editorArgs by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<EditorArgs>(EXTRA_EDITOR_ARGS)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    /**
     * This one list object is used for the space check, export params, draft editing, object
     * editors and onExport.
     */
    private val editorState by lazy(LazyThreadSafetyMode.NONE) { editorArgs.videoData }

    /**
     * Mirrors the view model's effectApplyingInProgress through setApplying. It decides whether
     * playback progress also moves the effect progress and whether releasing an effect cancels it.
     */
    private var effectApplying = false
    private var durationMs = 0
    /**
     * Set in onAttach and cleared in onDetach, so calls made outside that window are skipped.
     */
    private var callback: OnActionCallback? = null

    /**
     * These accessors look the view up on every read and only work while the fragment's view
     * exists. With no view, the cast of null throws.
     */
    private val overlay: EditorOverlayView
        get() = view?.findViewById<View>(R.id.editorOverlayView) as EditorOverlayView

    private val waitDialog: WaitDialogView
        get() = view?.findViewById<View>(R.id.editorOverlayWaitDialog) as WaitDialogView

    private val boardView: BoardView
        get() = view?.findViewById<View>(R.id.editorBoardView) as BoardView

    /**
     * Observers use viewLifecycleOwner, which is available because this runs after onViewCreated.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.d("VEFragmentsFlow", "EditorFragment - onActivityCreated")
        observeViewModel()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment takes priority over the host activity or context when both implement
        // the callback.
        callback = when {
            parentFragment is OnActionCallback -> parentFragment as OnActionCallback
            this.context is OnActionCallback -> this.context as OnActionCallback
            else -> {
                // The message says the fragment is unattached when context is null, and otherwise
                // names the missing callback interface.
                Log.wtf(
                    javaClass.simpleName, "Fragment not attached to host"
                        .takeIf { this.context == null }
                        ?: "Can not get ${OnActionCallback::class.java.simpleName} callback"
                )
                null
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // The callback is cleared before the view model is told about the detach.
        callback = null
        viewModel.stopPlaybackJob()
    }

    override fun onStart() {
        super.onStart()
        Log.d("VEFragmentsFlow", "EditorFragment - onStart")

        // && binds tighter than ||, so the edit screen alone enables autoplay. The main or preview
        // screen enables it only while the wait dialog is gone, so the main screen with the dialog
        // showing starts paused.
        viewModel.setAutoPlayEnabled(
            (overlay.isDefaultState() || overlay.isBoardState()) && waitDialog.isGone
                    || overlay.isTimelineState()
        )
        viewModel.setupEditor(editorArgs)
        overlay.setActive(true)

        // Registered again on every start and removed in onStop, so the overlay gets
        // applied-effect and object updates only while the fragment is visible.
        appliedEffectsState.observe(viewLifecycleOwner, ::applyEffectsState)
        appliedEffects.observe(viewLifecycleOwner) {
            overlay.setObjectEffects(it)
        }
    }

    override fun onStop() {
        super.onStop()
        Log.d("VEFragmentsFlow", "EditorFragment - onStop")

        viewModel.stopAndDetach()
        overlay.setActive(false)

        appliedEffectsState.removeObservers(viewLifecycleOwner)
        appliedEffects.removeObservers(viewLifecycleOwner)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("VEFragmentsFlow", "EditorFragment - onViewCreated")

        // The overlay gets its callbacks and config first. Then the view model receives the
        // initial effects, music and prepared/released listeners, then the videos, and finally the
        // overlay's surface holder.
        viewModel.initPlayer()
        configureOverlayView()
        initEffectsMusicAndListeners()
        initEditorState()
        observeTimeline()
        viewModel.setSurfaceHolder(overlay.surfaceHolder)

        // Before the first layout the board reports 0×0, so the size is sent only after a layout
        // pass. The listener removes itself so this happens once. If the view is already laid out
        // and not awaiting layout, the size is sent at once.
        if (!ViewCompat.isLaidOut(view) || view.isLayoutRequested) {
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    viewModel.setViewSize(
                        Size(
                            boardView.width,
                            boardView.height
                        )
                    )
                }
            })
        } else {
            viewModel.setViewSize(
                Size(
                    boardView.width,
                    boardView.height
                )
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        viewModel.releasePlayer()
        // Clears the listeners installed in initEffectsMusicAndListeners, and detaches the same surface holder
        // that onViewCreated attached.
        viewModel.setOnReadyCallback(null)
        viewModel.setOnCompletionCallback(null)
        viewModel.detachSurface(overlay.surfaceHolder)
    }

    /**
     * Returns true when the press was consumed here. Visible addon views swallow it outright. An
     * open effects panel goes through the cancel flow, and a non-main screen hides the panel. On
     * the main screen, a started edit is reset (after a confirmation when there are changes) and
     * then onRender is called. Otherwise the view model is told and false lets the host handle the
     * press.
     */
    fun handleBackPressed(): Boolean {
        val addonViewsVisible = overlay.hasVisibleAddonViews()
        if (!addonViewsVisible) {
            return when {
                overlay.isTimelineState() -> {
                    overlayCallback.onBackClicked()
                    true
                }
                !overlay.isDefaultState() -> {
                    overlay.cancelCurrentState()
                    true
                }
                else -> {
                    if (viewModel.hasEditedContent()) {
                        val onPositive: () -> Unit = {
                            viewModel.clearAllEffects()
                            callback?.onRender()
                        }
                        if (viewModel.hasSessionChanges()) {
                            showDialog(ConfirmationDialogType.RESET_ALL, onPositive)
                        } else {
                            onPositive()
                        }
                        true
                    } else {
                        viewModel.onBackPressed()
                        false
                    }
                }
            }
        }
        return true
    }

    override fun resetPanels() {
        // Hides the panel only when the fragment is at least STARTED.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            overlay.cancelCurrentState()
        }
    }

    // Children of the overlay without the player, the board and the background views
    override fun getAnimatedViews(): Sequence<View> =
        overlay.children.filter {
            // Each child is compared by identity against views looked up again for every element.
            it != view?.findViewById<View>(R.id.editorOverlayPlayerView) &&
                    it != view?.findViewById<View>(R.id.editorBoardView) &&
                    it != view?.findViewById<View>(R.id.editorOverlayBackground)
        }

    override fun onPreviewReady(
        image: Bitmap,
        appearanceParams: AppearanceParams
    ) {
        viewModel.addText(image, appearanceParams)
    }

    override fun onSuccess(data: ObjectEffect.TextEffect) {
        // The edited text is registered again with the view model.
        viewModel.refreshTextEffect(data)
    }

    override fun onFailure(data: ObjectEffect.TextEffect) {
        // A text edited down to nothing comes back unchanged and stays at its own start.
        viewModel.applyObjectEffect(data, absoluteTime = true)
    }

    override val layoutResId: Int
        get() = layoutId

    override fun showMessage(@StringRes messageId: Int) {
        waitDialog.setText(messageId)
    }

    /**
     * While progress is shown, playback pauses and overlay controls and touch are disabled. Hiding
     * it resumes playback. The wait dialog's visibility also feeds the autoplay decision in
     * onStart.
     */
    override fun setLoading(active: Boolean) {
        if (active) {
            viewModel.pausePlayback()
        } else {
            viewModel.startPlayback()
        }
        overlay.setNavigationButtonsClickable(!active)
        overlay.setBoardGesturesEnabled(!active)
        waitDialog.isVisible = active
    }

    override fun onResult(params: StickerEffectCreationParams) {
        viewModel.createObjectEffect(params)
    }

    /**
     * Installed on the overlay in configureOverlayView. It turns overlay clicks into view model
     * calls or host callbacks.
     */
    private val overlayCallback = object : EditorOverlayView.Callback {
        override fun onNextClicked() {
            // With too little space for editorState, only the no-space toast is shown.
            if (viewModel.isWithinDurationLimit(editorState)) {

                // Builds ExportTaskParams from the music effects, editorState, editor mode, effects
                // and video size, with the slideshow path null when the arguments carry no source
                // URI. It stores them in the view model before asking the host to close.
                val onCloseAction: () -> Unit = {
                    val content = ExportMusicParams(viewModel.getEditorContent().musicEffects, viewModel.getEffectsRepository().volume)
                    val mode = viewModel.getEditorMode()
                    val effects = viewModel.getEffectsRepository().timeline
                    val size = viewModel.getViewSize()
                    val path = editorArgs.singleSlideshowSourceUri?.path
                    viewModel.setExportParams(
                        ExportTaskParams(ExportData(mode, editorState), effects, content, coverFrameSize = size, singleSlideshowSourcePath = path)
                    )
                    callback?.onClose()
                }

                // Updates the draft that is already open, or saves a new one, and then closes the
                // same way as without saving.
                val onPositiveAction: () -> Unit = {
                    if (viewModel.isDraftOpened()) {
                        viewModel.updateDraft()
                    } else {
                        viewModel.saveDraft()
                    }
                    onCloseAction()
                }

                // When asking, the dialog offers UPDATE for an open draft and SAVE otherwise. The
                // positive button saves and closes, and closing the dialog exports without saving.
                // Any other save mode does nothing.
                when (viewModel.getDraftConfig()) {
                    SaveMode.ENABLED_ASK_TO_SAVE -> {
                        showDialog(
                            if (viewModel.isDraftOpened()) {
                                SaveDialogType.UPDATE
                            } else {
                                SaveDialogType.SAVE
                            },
                            onPositiveAction,
                            onCloseAction
                        )
                    }
                    SaveMode.ENABLED_SAVE_BY_DEFAULT -> onPositiveAction()
                    SaveMode.DISABLED -> onCloseAction()
                    else -> {
                    }
                }
            } else {
                showNoSpaceError()
            }
        }

        override fun onBackClicked() {
            // A confirmation appears only when unsaved effects exist. Its positive action hides
            // the panel, and dismissing it keeps the panel open because the close action defaults
            // to empty.
            val closeVideoEffects = viewModel.hasSessionChanges()
            if (closeVideoEffects) {
                val onCloseAction = {
                    overlay.cancelCurrentState()
                }
                showDialog(ConfirmationDialogType.RESET_EFFECTS, onCloseAction)
            } else {
                overlay.cancelCurrentState()
            }
        }

        override fun onStickersClicked() {
            launchEffectAction(ObjectEffect.StickerEffect::class)
        }

        override fun onPlaybackPlay() {
            viewModel.togglePlayback()
        }

        override fun onTimelineProgressChanged(progress: Int) {
            viewModel.seekByUser(progress, accurate = false)
        }

        override fun onTimelineStopped() {
            viewModel.stopTrackingTimeline()
        }

        override fun onInteractionsClicked() {
            launchEffectAction(ObjectEffect.InteractionEffect::class)
        }

        override fun onColorEffectSelected(arSyncEffect: CheckableArEffect) {
            applyCheckableEffect(arSyncEffect)
        }

        override fun onUndoClicked() {
            viewModel.undo()
        }

        fun onRedoClicked() {
            viewModel.redo()
        }

        override fun onMusicClicked() {
            viewModel.openMusicEditor()
        }

        override fun onAttachLinkClicked() {
            callback?.onAttachLink()
        }

        // Leaving a tool drops pending changes for the effect groups. This is unlike
        // onDismissed, which commits them. In every case the selection is cleared and
        // playback resumes.
        override fun onEditorClosed(id: Int) {
            // 1000 is the AR effect tool, 1001, 2001 and 2002 are the mask, visual and time effect groups
            when (id) {
                1000 -> {
                    // Wraps the view model's current AR effect and passes it through
                    // applyCheckableEffect, which applies or removes it depending on isChecked().
                    viewModel.getCurrentEffect()?.let {
                        applyCheckableEffect(
                            CheckableArEffect(
                                it,
                                false,
                                false
                            )
                        )
                    }
                }
                1001,
                2001,
                2002 -> {
                    viewModel.cancelEffectChanges()
                }
            }
            viewModel.run {
                clearEffectSelection()
                startPlayback()
            }
        }

        override fun onEffectCategorySelected(panelDirection: Int) {
            viewModel.selectEffectsMode(panelDirection)
        }

        override fun onDismissed(groupId: Int) {
            when (groupId) {
                1000 -> {
                    // Autosave, off while the colour panel was open, comes back on, and the colour
                    // picked there is saved now.
                    viewModel.restoreEffectHistory(groupId, overlay.videoEffectsHistory)
                    viewModel.saveEffects()
                }
                2001,
                2002,
                1001 -> {
                    // Commits the overlay's current effect history for the closed group to the
                    // view model, and saves what the panel left.
                    viewModel.restoreEffectHistory(groupId, overlay.videoEffectsHistory)
                    viewModel.saveEffects()
                }
            }
            viewModel.run {
                clearEffectSelection()
                startPlayback()
            }
        }

        override fun onTextClicked() {
            launchEffectAction(ObjectEffect.TextEffect::class)
        }

        fun onExportClicked() {
            // The host gets a new list, so later track changes in the view model do not alter
            // what was passed.
            callback?.onExport(editorState, viewModel.tracks().toList())
        }

        override fun onCloseClicked() {
            requireActivity().onBackPressed()
        }

        fun onRenderClicked() {
            callback?.onRender()
        }
    }

    /**
     * Receives press-and-hold effect gestures from the overlay. The effect's type selects the
     * visual, time or mask apply path.
     */
    private val actionEffectListener = object : ActionableEffectView.Callback {
        override fun onEffectSelected(effect: Effect) {
            // Nothing happens unless editing is allowed. Other types still pass through
            // startEffectEditing/finishEffectEditing with nothing applied between them.
            if (viewModel.canEditEffects()) {
                viewModel.startEffectEditing()
                when (effect.typeId) {
                    1001 -> applyMaskEffect(effect)
                    2001 -> applyVisualEffect(effect)
                    2002 -> applyTimeEffect(effect)
                }
                viewModel.finishEffectEditing()
            }
        }

        override fun onEffectReleased(effect: Effect) {
            // Cancels only while an application is in progress, as reported through setApplying.
            // The selection is cleared either way.
            if (effectApplying) {
                viewModel.resumePlayback(effect.typeId)
            }
            viewModel.clearEffectSelection()
        }
    }

    /**
     * Connects board gestures to the view model. Selecting an object pauses playback and dropping
     * or moving it resumes playback, both only when the object editor reports isApplicable().
     */
    private val boardCallback = object : BoardView.BoardCallback {

        override val contentSize: Size
            get() = viewModel.getViewSize()

        override fun onEffectDragStart(effect: ObjectEffect) {
            overlay.setEditorOptionsVisible(false)
            if (viewModel.getObjectEffectEditorFeatureProvider().isApplicable()) {
                viewModel.pausePlayback()
            }
        }

        override fun onObjectDropped(effect: ObjectEffect) {
            // A drop commits the effect with absolute timing, while a move only updates its
            // coordinates.
            viewModel.applyObjectEffect(effect, absoluteTime = true)
            overlay.setEditorOptionsVisible(true)
            if (viewModel.getObjectEffectEditorFeatureProvider().isApplicable()) {
                viewModel.startPlayback()
            }
        }

        override fun onEffectRemoved(effect: ObjectEffect) {
            viewModel.removeObjectEffect(effect)
        }

        override fun onEffectClick(effect: ObjectEffect) {
            // Text opens its editor with the current selection kept. Stickers reset the selection
            // first, and interactions are handed to the host instead of an in-app editor.
            when (effect) {
                is ObjectEffect.TextEffect -> {
                    launchEffectAction(ObjectEffect.TextEffect::class, effect)
                }
                is ObjectEffect.StickerEffect -> {
                    overlay.cancelCurrentState()
                    launchEffectAction(ObjectEffect.StickerEffect::class, effect)
                }
                is ObjectEffect.InteractionEffect -> {
                    overlay.cancelCurrentState()
                    callback?.onInteraction(effect)
                }
            }
        }

        override fun onEffectTransformed(effect: ObjectEffect, params: ObjectCoordinatesParams) {
            overlay.setEditorOptionsVisible(true)
            viewModel.updateObjectEffectCoordinates(effect, params)
            if (viewModel.getObjectEffectEditorFeatureProvider().isApplicable()) {
                viewModel.startPlayback()
            }
        }

        override val contentRect: GlViewport
            get() = viewModel.getRenderSize()
    }

    /**
     * Dialogs go through the view model's dialog manager on childFragmentManager. Both actions
     * default to no-ops.
     */
    private fun showDialog(
        type: DialogResources,
        onPositiveAction: () -> Unit = {},
        onCloseAction: () -> Unit = {}
    ) {
        viewModel.getConfirmationDialogProvider().showAlertDialog(
            childFragmentManager,
            type,
            doOnPositive = onPositiveAction,
            doOnNegative = onCloseAction
        )
    }

    private fun applyVisualEffect(data: Effect) {
        // Returns silently when the effect has no source or no data. A source of the wrong type is
        // only logged.
        val source = data.provider?.provide() ?: return
        if (source is DrawableSource) {
            // The overlay's effect colour is set before the view model applies the shader.
            overlay.applyTimelineColor(data.resolveEffectColor())
            viewModel.startVisualEffect(source)
        } else {
            Log.w("EditorFragment", "Not supported effect $data")
        }
    }

    private fun applyMaskEffect(data: Effect) {
        val source = data.provider?.provide() ?: return
        // Masks, like the visual path, need a DrawableSource, whereas the time path needs a
        // ShaderEffectSource.
        if (source is DrawableSource) {
            overlay.applyTimelineColor(data.resolveEffectColor())
            viewModel.startMaskEffect(source)
        } else {
            Log.w("EditorFragment", "Not supported effect $data")
        }
    }

    private fun applyTimeEffect(data: Effect) {
        val source = data.provider?.provide() ?: return
        if (source is ShaderEffectSource) {
            overlay.applyTimelineColor(data.resolveEffectColor())
            viewModel.startTimeEffect(source)
        } else {
            Log.w("EditorFragment", "Not supported effect $data")
        }
    }

    /**
     * An explicit colour wins, then the effect's colour resource, then
     * R.color.default_effect_color. requireContext() throws if the fragment is detached.
     */
    @ColorInt
    private fun Effect.resolveEffectColor(): Int {
        return colorInt ?: ContextCompat.getColor(
            requireContext(),
            colorRes ?: R.color.default_effect_color
        )
    }

    /**
     * Copies every applied-effect flag from the state onto the overlay, which marks the matching
     * tools as in use.
     */
    private fun applyEffectsState(state: EditorViewModel.AppliedEffectsState) {
        overlay.run {
            setColorEffectsApplied(state.containsColor)
            setVisualEffectsApplied(state.containsVisual)
            setMaskEffectsApplied(state.containsMask)
            setTimeEffectsApplied(state.containsTime)
            setMusicApplied(state.containsMusic)
            setTextApplied(state.containsText)
            setStickerApplied(state.containsSticker)
            setAttachLinkApplied(state.containsLink)
            setInteractionEffectApplied(state.containsInteraction)
        }
    }

    private fun applyCheckableEffect(syncEffect: CheckableArEffect) {
        // The effect is stored first. An unchecked effect is then applied, and a checked one
        // removes the current AR effect.
        viewModel.applyCheckableEffect(syncEffect)

        if (!syncEffect.isChecked) {
            viewModel.applyArEffect(syncEffect.effect)
        } else {
            viewModel.removeArEffect()
        }
    }

    /**
     * Opens the text or sticker editor for a new object when effect is null, or for an existing
     * one. Nothing opens unless the activity implements DialogNavigator.
     */
    private fun launchEffectAction(
        type: KClass<out ObjectEffect>,
        effect: ObjectEffect? = null
    ) {
        (requireActivity() as? DialogNavigator)?.run {
            viewModel.getObjectEffectEditorFeatureProvider().accept(this, type, effect, editorState)
        }
    }

    private fun initEditorState() {
        viewModel.setVideoRecords(editorState.videos)
    }

    /**
     * Feature flags come from the editor config. Interactions are on when either the playable flag
     * or supportsInteractionLinkOnVideo is set, and sticker interactions are on when a stickers API key is
     * configured.
     */
    private fun configureOverlayView() {
        overlay.run {
            callback = overlayCallback
            setSupportsConfigView(viewModel.getEditorConfig().showEditorConfig)
            setConfig(viewModel.describeEditorConfig())

            setSupportsTimeEffects(viewModel.getEditorConfig().editorSupportsTimeEffects)
            setSupportsVisualEffects(viewModel.getEditorConfig().editorSupportsVisualEffects)
            setSupportsMaskEffects(viewModel.canRenderMask())
            setSupportsMusicMixer(viewModel.getEditorConfig().editorSupportsMusicMixer)

            setSupportsColorEffects(viewModel.getEditorConfig().hasText)
            setSupportsTextOnVideo(viewModel.getEditorConfig().supportsTextOnVideo)
            setSupportsAttachLink(viewModel.getEditorConfig().supportsEditorLinkOnVideo)
            setSupportsInteractions(
                viewModel.getEditorConfig().hasPlayableFlag || viewModel.getEditorConfig().supportsInteractionLinkOnVideo)
            setSupportsStickersInteractions(viewModel.getEditorConfig().stickersApiKey.isNotEmpty())

            setActionEffectCallback(actionEffectListener)
            boardCallback = this@EditorFragment.boardCallback
            setImageLoader(this@EditorFragment.imageLoader)
        }
    }

    /**
     * The prepared/released listeners reach the overlay through its view lookup, which is why
     * onDestroyView clears them.
     */
    private fun initEffectsMusicAndListeners() {
        viewModel.run {
            setInitialEffects(editorArgs.sessionWasRestored)
            setInitialMusic(editorArgs.trackInfoList)
            setOnReadyCallback {
                overlay.onVideoPrepared()
            }
            setOnCompletionCallback {
                overlay.onVideoReleased()
            }
        }
    }

    private fun showNoSpaceError() {
        // Does nothing when no context is attached.
        context?.run {
            showToastText(getString(R.string.err_no_space_left))
        }
    }

    /**
     * Bound to viewLifecycleOwner, so these observers end with the view. Event-style streams act
     * only when get() returns a value.
     */
    private fun observeViewModel() {
        viewModel.run {
            getVisibleCheckableEffects().nonNull().observe(viewLifecycleOwner) { data ->
                overlay.run {
                    setColorEffects(data)
                }
            }

            getErrorEvents().observe(viewLifecycleOwner) {
                it?.consume()?.let { error ->
                    context?.showToastText(error.localizedMessage.orEmpty())
                }
            }

            // Every state other than PAUSED, including any buffering-like state, shows the playing
            // control.
            getPlaybackState().nonNull().observe(viewLifecycleOwner) { state ->
                overlay.setPlaybackEnabled(state != PlaybackState.PAUSED)
            }

            getPlayerResults().nonNull().observe(viewLifecycleOwner) { meta ->
                overlay.run {
                    setThumbsMeta(meta)
                }
            }

            getThumbnails().observe(viewLifecycleOwner, ::onIndexedThumbChanged)

            // Moves the timeline progress, and while an effect is being applied also moves that
            // effect's visible progress.
            getPositionMs().nonNull().observe(viewLifecycleOwner) {
                overlay.run {
                    setProgressPosition(it)
                    if (effectApplying) {
                        setTimelineValue(it)
                    }
                }
            }

            effectApplyingInProgress().nonNull().observe(viewLifecycleOwner) { inProgress ->
                setApplying(inProgress)
            }

            getDurationMs().nonNull().observe(viewLifecycleOwner) {
                overlay.run {
                    setDuration(it)
                    this@EditorFragment.durationMs = it
                }
            }

            getCanUndo().nonNull().observe(viewLifecycleOwner) {
                overlay.setUndoVisible(it)
            }

            getFilteredEffects().nonNull().observe(viewLifecycleOwner) { items ->
                overlay.run {
                    setEffects(items)
                }
            }

            getEffectHistory().nonNull().observe(viewLifecycleOwner) {
                overlay.run {
                    setEffectsHistory(it)
                }
            }

            notEnoughSpaceEvent().nonNull().observe(viewLifecycleOwner) {
                it.consume()?.run {
                    showNoSpaceError()
                }
            }

            getMessage().nonNull().observe(viewLifecycleOwner) {
                context?.showToastText(it)
            }
        }
    }

    /**
     * Keeps the local flag and the overlay's applying state in step.
     */
    private fun setApplying(applying: Boolean) {
        effectApplying = applying
        overlay.effectApplying = applying
    }

    private fun onIndexedThumbChanged(indexedThumb: IndexedValue<Bitmap>) {
        overlay.run {
            setIndexedThumbBitmap(ThumbRequest(0, indexedThumb.index, indexedThumb.value))
        }

        indexedThumb.value.recycle()
    }

    private fun observeTimeline() {
        // On export completion the selection is cleared before the host is notified.
        viewModel.exportCompleteEvent().nonNull().observe(viewLifecycleOwner) {
            it.consume()?.let {
                overlay.cancelCurrentState()
                callback?.onExportComplete()
            }
        }
        // The music button's request goes to the host as the editor's export, which opens the
        // music editor on the videos and tracks.
        viewModel.getMusicEditorRequests().nonNull().observe(viewLifecycleOwner) {
            it.consume()?.let { overlayCallback.onExportClicked() }
        }
        // An interaction picked in the interactions sheet opens the interaction editor.
        viewModel.getInteractionEvents().nonNull().observe(viewLifecycleOwner) {
            it.consume()?.let { (activity as? com.fenriro.sdk.ve.flow.VideoCreationActivity)?.onInteractionOnVideoRequested() }
        }
    }

}
