/*
 * Drives the video editor screen. It feeds video records to a PlayerController and keeps text,
 * stickers and interactions in the appliedEffects LiveData. Ranged visual, time and mask effects
 * go through an EditSession that can be undone or rolled back. Effect timing is given in
 * milliseconds on the whole timeline, and DurationHelper converts it into per-video window
 * positions before the player sees it. Once setupEditor has attached the observer, every
 * AppliedEffectsState change writes link, color, object, music and ranged effects into the session
 * directory on the IO dispatcher. Player callbacks come back through PlayerListener and
 * PlayerEventSink and are republished as LiveData, and entering an effect mode pauses autosave
 * until cancelEffectChanges or restoreEffectHistory turns it back on.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.net.Uri
import android.os.ParcelUuid
import android.util.Log
import android.util.Size
import android.view.SurfaceHolder
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import androidx.core.net.toFile
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.FrameSizeProvider
import com.fenriro.sdk.core.gl.Viewport
import com.fenriro.sdk.ve.effects.lut.LUTDrawable
import com.fenriro.sdk.ve.player.Thumbnails
import com.fenriro.sdk.ve.player.MusicEffect
import com.fenriro.sdk.ve.player.PlayerController
import com.fenriro.sdk.ve.player.PlayerErrors
import com.fenriro.sdk.ve.player.PlayerEventSink
import com.fenriro.sdk.ve.player.PlayerException
import com.fenriro.sdk.ve.player.PlayerListener
import com.fenriro.sdk.ve.player.PlayerListenerHandler
import com.fenriro.sdk.ve.player.PlayerEventData
import com.fenriro.sdk.ve.player.RendererListener
import android.webkit.MimeTypeMap
import com.fenriro.sdk.veui.ui.BaseViewModel
import com.fenriro.sdk.veui.ui.EditorContent
import com.fenriro.sdk.veui.ui.ExportTaskParams
import com.fenriro.sdk.veui.ui.ItemSource
import com.fenriro.sdk.veui.ui.PlaybackState
import java.io.File
import java.io.InputStreamReader
import java.util.Stack
import java.util.UUID
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Manages media playback and editing in the editor.
 *
 * Effect modes: 1000 - color, 1001 - mask, 2001 - visual, 2002 - time.
 * Player effect types: 1 - visual, 2 - object, 3 - time, 4 - mask.
 */
class EditorViewModel internal constructor(
    context: Context,
    internal val arEffectHandler: TrackProvider,
    internal val sessionHelper: ExportStorage,
    internal val stickerLoader: StickerLoader,
    private val maskRenderFactory: ExportProfile,
    internal val editorConfig: EditorConfig,
    internal val typefaceProvider: ItemSource,
    private val linkOnVideoProvider: HostedComponent<ExportFragmentKey, Fragment>,
    private val mediaSizeResolver: FrameSizeProvider,
    bitmapLoader: BitmapProvider,
    internal val playerManager: PlayerController,
    private val objectEffectEditorFeatureProvider: EffectCallback,
    private val musicDataExtractor: MusicDataExtractor,
    internal val effectsRepository: TimelineEditor,
    maskEffectsComparator: Comparator<ItemMetrics<Identifiable>>,
    private val musicPlaybackParams: PlaybackFlags,
    private val exportParamsHolder: ExportParamsHolder,
    private val ffmpeg: FfmpegExecutor,
    private val draftManager: ItemRepository,
    private val mediaFileNameHelper: MediaFileNameHelper,
    private val confirmationDialogProvider: AlertDialogHost,
    private val draftConfig: SaveMode
) : BaseViewModel(), PlayerListener, PlayerEventSink, RendererListener {

    /**
     * Job of the latest autosave; the applied-effects observer cancels it before launching a new
     * one, so only the newest state finishes writing.
     */
    private var appliedEffectsJob: Job? = null
    /**
     * Set to true when launchPlaybackJob starts its coroutine and back to false in
     * stopPlaybackJob.
     */
    internal var isActive: Boolean = false
    /**
     * Undo and rollback session for the current effect mode; null in color mode 1000 and before
     * any mode is chosen, which turns every session call below into a no-op.
     */
    private var editSession: EditSession? = null
    /**
     * Invoked by both onStart and onStop.
     */
    private var onCompletionCallback: (() -> Unit)? = null
    /**
     * Invoked from onDurationChanged after the position is published and loading is cleared.
     */
    private var onReadyCallback: (() -> Unit)? = null
    /**
     * Current link attached to the video; written by session restore, setLinkOnVideo and
     * openLinkOnVideo, saved on every autosave and reported as containsLink.
     */
    private var linkOnVideo: ExportFragmentKey? = null
    /**
     * Coroutine started by launchPlaybackJob; set back to null only when it completes after
     * stopPlaybackJob, which is what isPlaybackJobIdle reports.
     */
    private var playbackJob: Job? = null
    /**
     * Coroutine applying the current mask; applyArEffect cancels it before starting another, so an
     * older mask cannot finish after a newer one.
     */
    private var effectLoadJob: Job? = null
    /**
     * Frame extractor for the current video list; replaced by startVideoPlayback and interrupted
     * by cancelEffectLoad.
     */
    private var frameExtractor: Thumbnails? = null

    internal val appContext: Context = context
    internal val resources: Resources = context.resources

    /**
     * Built once, on first access, on the IO dispatcher from the AR effects present at that
     * moment; later changes to arEffects do not reach this list.
     */
    private val maskItems: Deferred<List<Effect>> by lazy {
        viewModelScope.async(Dispatchers.IO) {
            buildMaskItems(arEffectHandler.getEffectsLiveData().value.orEmpty())
        }
    }
    /**
     * Same as maskItems but built from the effects wrapped by the checkable list; loadEffectItems
     * uses it for every mode other than 1001.
     */
    private val presetItems: Deferred<List<Effect>> by lazy {
        viewModelScope.async(Dispatchers.IO) {
            buildMaskItems(arEffectHandler.arEffects.value.orEmpty().map { it.effect })
        }
    }

    /**
     * The same LiveData object the handler holds, so a value set here is the handler's value too.
     */
    private val checkableEffects: MutableLiveData<List<CheckableArEffect>> = arEffectHandler.arEffects
    private val errorEvents: LiveData<ConsumableValue<Exception>> = arEffectHandler.getErrorLiveData()
    /**
     * When true, a new video duration reported by the player starts playback at once.
     */
    private var autoPlayEnabled: Boolean = true
    /**
     * Autosave switch: selectEffectsMode sets it to false, and cancelEffectChanges or
     * restoreEffectHistory set it back to true.
     */
    private var shouldSaveEffects: Boolean = true
    internal val appliedEffectsState = MutableLiveData<AppliedEffectsState>()
    /**
     * Skips saving while an effect mode is open; otherwise it restarts the save job, so a burst of
     * state changes ends in one completed write of the latest data.
     */
    internal val appliedEffectsObserver = Observer<AppliedEffectsState> {
        if (!shouldSaveEffects) {
            return@Observer
        }
        appliedEffectsJob?.cancel()
        appliedEffectsJob = viewModelScope.launch {
            serializeAllEffects()
        }
    }
    /**
     * Carries a color name restored from the session to visibleCheckableEffects, which applies it
     * once the matching checkable effect is known.
     */
    private val restoredColorName = MutableLiveData<ConsumableValue<String>>()
    private val positionMs = MutableLiveData<Int>()
    private val isLoading = MutableLiveData<Boolean>()
    private val durationMs = MutableLiveData<Int>()
    /**
     * Undo flag shared by updateUndoAvailability and updateCanUndo and exposed through getCanUndo.
     */
    private val undoAvailable = MutableLiveData<Boolean>()
    private val message = MutableLiveData<String>()
    /**
     * Merges the restored color name with the checkable list. Each source stores its latest value
     * in the local vars below and calls updateVisibleEffects, so the order in which they arrive
     * does not matter.
     */
    private val visibleCheckableEffects = MediatorLiveData<List<CheckableArEffect>>().apply {
        var lastRestoredColor: String? = null
        var lastCheckableColors: List<CheckableArEffect>? = null

        // Applies the color restored from the session once it appears among the checkable effects
        fun updateVisibleEffects() {
            val colors = lastCheckableColors
            val restoredColor = lastRestoredColor
            if (colors != null && restoredColor != null) {
                // The match is by effect name; with no match the list is published unchanged and
                // the restored name is kept for the next emission.
                val restoredEffect = colors.firstOrNull { it.effect.name == restoredColor }
                if (restoredEffect != null) {
                    // Cleared before applying, so a later list emission does not apply the same
                    // color again.
                    lastRestoredColor = null
                    val checkableEffect = CheckableArEffect(restoredEffect.effect, false, false)
                    applyCheckableEffect(checkableEffect)
                    applyArEffect(checkableEffect.effect)
                    // Returns without publishing; the list reaches observers only on a later
                    // emission of either source.
                    return
                }
            }
            value = colors
        }

        addSource(restoredColorName) { event ->
            lastRestoredColor = event.content
            updateVisibleEffects()
        }
        addSource(getCheckableEffects()) { list ->
            lastCheckableColors = list
            updateVisibleEffects()
        }
    }
    /**
     * Effect picker items for the current mode; filled by loadEffectItems.
     */
    internal val filteredEffects = MediatorLiveData<List<Effect>>()
    private val timelineItems = MutableLiveData<List<TimelineItem>>()
    internal val playbackState = MutableLiveData<PlaybackState>()
    /**
     * History shown on the timeline for the current mode; each stack element is a whole list of
     * entries, as built by restoreEffect.
     */
    private val effectHistory = MutableLiveData<Stack<ArrayList<TimeLineEntryPosition>>>()
    private val appliedEffects = MutableLiveData<Set<ObjectEffect>>(emptySet())
    /**
     * Per-mode history stacks for mask 1001, visual 2001 and time 2002; effectHistory is fed from
     * the one for the current mode.
     */
    private var visualHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    private var maskHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    private var timeHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    internal val interactionEvents = MutableLiveData<ConsumableValue<InteractionType>>()
    private val importErrorEvents = MutableLiveData<ConsumableValue<ImportFailure>>()
    /**
     * Kept for the UI through getEditorMode and setEditorMode; nothing in this class branches on
     * it.
     */
    private var editorMode: Int = 1
    /**
     * One matrix reused by applyCoordinates, which resets it on every call; because it is shared,
     * applyCoordinates must not run on two threads at once.
     */
    private val transformMatrix = Matrix()
    init {
        // The app-wide colour handler starts each creation's editor with no colour, not an earlier creation's.
        arEffectHandler.clearEffects()
    }
    /**
     * Taken from the handler at construction and again when color mode 1000 is selected.
     */
    private var currentEffect: ArEffect? = arEffectHandler.selectedEffect
    private val durationHelper = DurationHelper()
    /**
     * Read from the frame size provider on the first getViewSize call and cached;
     * LazyThreadSafetyMode.NONE adds no locking, so that first access must happen on a single
     * thread.
     */
    private val frameSize: Size by lazy(LazyThreadSafetyMode.NONE) {
        getMediaSizeResolver().getVideoSize()
    }
    /**
     * Wraps this view model as the listener the Thumbnails thread reports to.
     */
    private val playerListenerHandler = PlayerListenerHandler(this)
    private val playerResultsLive = MutableLiveData<Thumbnails.Meta>()
    /**
     * A replay of 1 lets a collector that starts late still receive the most recent thumbnail.
     */
    private val thumbnails = MutableSharedFlow<IndexedValue<Bitmap>>(replay = 1)
    private val effectsStateTracker = EffectsObserver<Any?>(this).also { tracker ->
        val trackerLiveData = MutableLiveData<Any?>(tracker)
        // The observer removes itself on its first callback, so the tracker LiveData is observed
        // only until it first delivers a value.
        trackerLiveData.observeForever(object : Observer<Any?> {
            override fun onChanged(value: Any?) {
                trackerLiveData.removeObserver(this)
            }
        })
    }

    /**
     * Maps an effect mode to the repository stack it edits; any other mode gets a new empty stack
     * that nothing else holds.
     */
    private fun getEffectsStack(mode: Int): Stack<out TimelineEntry<*>> = when (mode) {
        1001 -> effectsRepository.getMaskEffects()
        2001 -> effectsRepository.timeline.visualStack
        2002 -> effectsRepository.timeline.speedStack
        else -> Stack()
    }

    /**
     * Recreates a sticker at a given range and layer. The record starts with isHiRes false, and
     * the drawable goes to the player as object type 2 with its range converted from timeline
     * milliseconds.
     */
    internal fun addStickerEffect(
        uuid: ParcelUuid,
        uri: Uri,
        coordinatesParams: ObjectCoordinatesParams,
        name: String,
        startMs: Long,
        durationMs: Long,
        layer: Int
    ) {
        // A copy of the current set is changed and then published as a new value, so observers see
        // a new reference.
        val effects = appliedEffects.value?.toMutableSet() ?: LinkedHashSet()
        val position = QuadPosition()
        val drawable = UriObjectDrawable(uuid.uuid, uri, position)
        val sticker = ObjectEffect.StickerEffect(uuid, startMs, durationMs, layer, coordinatesParams, uri, false, name)
        applyCoordinates(
            position,
            coordinatesParams.x,
            coordinatesParams.y,
            coordinatesParams.width,
            coordinatesParams.height,
            coordinatesParams.scale,
            coordinatesParams.rotation
        )
        effects.add(sticker)
        playerManager.applyEffect(2, toRangedObjectEffect(drawable, startMs.toInt(), durationMs.toInt()))
        appliedEffects.value = effects
    }

    /**
     * Recreates a text effect from its rendered bitmap at a given range and layer, in the same way
     * as addStickerEffect, in place of the record with its uuid (an edited text keeps its id).
     */
    private fun addTextEffect(
        uuid: ParcelUuid,
        bitmap: Bitmap,
        appearanceParams: AppearanceParams,
        coordinatesParams: ObjectCoordinatesParams,
        startMs: Long,
        durationMs: Long,
        layer: Int
    ) {
        val position = QuadPosition()
        val drawable = BitmapObjectDrawable(uuid.uuid, bitmap, position)
        val text = ObjectEffect.TextEffect(uuid, startMs, durationMs, layer, coordinatesParams, appearanceParams, bitmap)
        applyCoordinates(
            position,
            coordinatesParams.x,
            coordinatesParams.y,
            coordinatesParams.width,
            coordinatesParams.height,
            coordinatesParams.scale,
            coordinatesParams.rotation
        )
        findAppliedEffect(uuid)?.let { removeObjectEffect(it, refresh = false) }
        playerManager.applyEffect(2, toRangedObjectEffect(drawable, startMs.toInt(), durationMs.toInt()))
        appliedEffects.value = appliedEffects.value?.plus(text) ?: setOf(text)
    }

    /**
     * Removes every text and sticker through removeObjectEffect with a player refresh;
     * interactions stay in place.
     */
    private fun removeObjectEffects() {
        (appliedEffects.value ?: emptySet())
            .filter { it !is ObjectEffect.InteractionEffect }
            .forEach { removeObjectEffect(it) }
    }

    /**
     * Removes all non-LUT visual and time effects from the player, rolls back the open session and
     * clears all three history stacks.
     */
    internal fun removeFilterEffects() {
        val effects = effectsRepository.timeline
        (effects.visualStack + effects.speedStack)
            .filter { it.effect !is LUTDrawable }
            .forEach { playerManager.removeEffect(it.effect.type, it.uuid, true) }
        editSession?.rollback()
        timeHistoryStack.clear()
        visualHistoryStack.clear()
        maskHistoryStack.clear()
    }

    /**
     * Returns copyHistory() of the history stack for mask, visual or time mode; any other mode
     * gets a new empty stack.
     */
    private fun getHistoryCopy(mode: Int): Stack<ArrayList<TimeLineEntryPosition>> {
        val stack = when (mode) {
            1001 -> maskHistoryStack
            2001 -> visualHistoryStack
            2002 -> timeHistoryStack
            else -> return Stack()
        }
        return stack.copyStack()
    }

    /**
     * Stops any running extractor first, so only one extractor reports to playerListenerHandler;
     * URIs for which openFileDescriptor returns null are left out.
     */
    private fun startVideoPlayback(list: List<VideoRecord>, totalDurationMs: Long) {
        cancelEffectLoad()
        // The last argument makes the extraction span the whole timeline length.
        val params = Thumbnails.Params(0, 0, 13, totalDurationMs)
        val descriptors = list.mapNotNull { appContext.contentResolver.openFileDescriptor(it.fileUri, "r") }
        val extractor = Thumbnails(playerListenerHandler, descriptors, params)
        frameExtractor = extractor
        extractor.start()
    }

    /**
     * Full reset: repository, the three histories, the session files of object effects, the
     * applied set, the effect history and the handler's AR effects. The launch tracks are taken
     * again by the next setInitialMusic, since the reset dropped their music.
     */
    internal fun clearAllEffects() {
        effectsRepository.reset()
        timeHistoryStack.clear()
        visualHistoryStack.clear()
        maskHistoryStack.clear()
        // Files are deleted using the current value before the empty set replaces it.
        appliedEffects.value?.forEach { deleteEffectFile(it) }
        appliedEffects.value = emptySet()
        effectHistory.postValue(null)
        arEffectHandler.clearEffects()
        initialTracks = null
        // The new flags drive autosave, so the session no longer lists what was cleared.
        updateAppliedEffectsState()
    }

    private fun clearEffects() {
        arEffectHandler.clearEffects()
    }

    /**
     * Reads the session directory on IO and hands the link, the colour, the objects, the music and
     * the timed effects back to the main dispatcher.
     */
    private suspend fun restoreSessionEffects() {
        withContext(Dispatchers.IO) {
            val sessionDir = sessionHelper.requireFile()
            val colorOnVideo = FileSessionStore.getColorOnVideo(sessionDir)
            val link = FileSessionStore.getLinkOnVideo(sessionDir)
            val effects = FileSessionStore.getEffects(sessionDir)
            val textBitmaps = effects.filterIsInstance<TimelineOverlay.TextOverlay>()
                .associateWith { sessionHelper.loadBitmap(it.bitmapUri) }
            // Switches to Main for the writes, so linkOnVideo and the effects change only on the
            // main thread.
            withContext(Dispatchers.Main) {
                linkOnVideo = link
                colorOnVideo?.let { restoredColorName.value = ConsumableValue(it.title) }
                effects.forEach { effect ->
                    when (effect) {
                        is TimelineOverlay.StickerOverlay -> addStickerEffect(
                            effect.uuid, effect.uri, effect.coordinatesParams, effect.title,
                            effect.getStart(), effect.getDuration(), effect.timelineIndex
                        )
                        is TimelineOverlay.TextOverlay -> addTextEffect(
                            effect.uuid, textBitmaps.getValue(effect), effect.appearanceParams,
                            effect.coordinatesParams, effect.getStart(), effect.getDuration(), effect.timelineIndex
                        )
                        is SerializableTimedEffectParams -> restoreEffect(effect)
                    }
                }
                // Saved music comes back as new music effects (a fresh uuid each, the equalizer
                // matched by its filter); a session without music leaves the launch tracks alone.
                val music = effects.filterIsInstance<SerializableMusicEffectParams>().map { effect ->
                    val equalizer = arEffectHandler.getEffects().equalizer
                        .firstOrNull { it.provide().getFilterDescription() == effect.equalizerEffectFilter }
                    MusicEffect(
                        ParcelUuid(UUID.randomUUID()), effect.sourceUri, effect.effectDurationMs, effect.startOnSourceMs,
                        effect.startOnTimelineMs, effect.volume, effect.timelineIndex, effect.playUri,
                        effect.normalSpeedEffectDurationMs, effect.sourceTitle, effect.sourceDurationMs, null,
                        equalizer?.provide(), effect.type
                    )
                }
                if (music.isNotEmpty()) setMusicEffects(music)
            }
        }
    }

    /**
     * Rebuilds one saved ranged effect. Its type picks the source and the history stack: 1 for
     * visual presets, 3 for time presets and 4 for AR effects matched by path. Returns false when
     * the type is unknown or nothing matches. Returns true when the effect was restored, and also
     * when its drawable is neither an object nor a filter drawable.
     */
    internal fun restoreEffect(effectData: SerializableTimedEffectParams): Boolean {
        val (effectHolder, historyStack) = when (effectData.type) {
            1 -> {
                // Presets are matched by the simple class name of their effect object against the
                // saved drawableClassName.
                val preset = arEffectHandler.getEffects().visual.firstOrNull {
                    it.provide().javaClass.simpleName == effectData.drawableClassName
                }
                Pair<EffectParameter<*>?, Stack<ArrayList<TimeLineEntryPosition>>?>(preset, visualHistoryStack)
            }
            3 -> {
                val preset = arEffectHandler.getEffects().time.firstOrNull {
                    it.provide().javaClass.simpleName == effectData.drawableClassName
                }
                Pair<EffectParameter<*>?, Stack<ArrayList<TimeLineEntryPosition>>?>(preset, timeHistoryStack)
            }
            4 -> {
                // Masks are matched by effect path and wrapped in an ArEffectHolder.
                val arEffect = (arEffectHandler.getEffectsLiveData().value ?: emptyList()).firstOrNull {
                    it.uri == effectData.additionalInfo
                }
                Pair<EffectParameter<*>?, Stack<ArrayList<TimeLineEntryPosition>>?>(
                    arEffect?.let { ArEffectHolder(it) },
                    maskHistoryStack
                )
            }
            else -> Pair<EffectParameter<*>?, Stack<ArrayList<TimeLineEntryPosition>>?>(null, null)
        }
        if (effectHolder == null || historyStack == null) {
            return false
        }
        // The cast throws if the holder's effect is not a DrawableSource.
        val rangedEffect: TimelineEntry<*> = when (val drawable = effectHolder.provide() as DrawableSource) {
            is ObjectDrawable -> toRangedObjectEffect(drawable, effectData.startOnTimelineMs.toInt(), effectData.effectDurationMs.toInt())
            // Time effects go to the player's speed stack, over the same range.
            is SpeedSource -> toRangedFilterEffect(drawable, effectData.startOnTimelineMs.toInt(), effectData.effectDurationMs.toInt())
                .run { SpeedEffect(drawable, startWindow, startTime, startMs, endWindow, endTime, endMs, uuid) }
            is DrawableSource -> toRangedFilterEffect(drawable, effectData.startOnTimelineMs.toInt(), effectData.effectDurationMs.toInt())
            else -> return true
        }
        // Recorded in the open session, if there is one, before it reaches the player, so a
        // rollback can find and remove it.
        editSession?.addEffect(rangedEffect.effect, rangedEffect.effect.type)
        playerManager.applyEffect(effectData.type, rangedEffect)
        // Timeline positions are fractions of the total duration: a start of 2000 ms and a
        // duration of 3000 ms on a 10000 ms timeline give 0.2 and 0.5.
        val startFraction = effectData.startOnTimelineMs.toFloat() / durationHelper.totalDurationMs
        val endFraction = (effectData.startOnTimelineMs + effectData.effectDurationMs).toFloat() / durationHelper.totalDurationMs
        // Presets use their color resource, AR masks a color hashed from the drawable name, and
        // anything else the default effect color.
        val color = if (effectHolder is ItemMetrics<*>) {
            ContextCompat.getColor(appContext, effectHolder.padding)
        } else {
            val drawable = effectHolder.provide() as DrawableSource
            if (drawable is ArMaskDrawable) {
                colorFromString(drawable.getName())
            } else {
                ContextCompat.getColor(appContext, R.color.default_effect_color)
            }
        }
        val entryPosition = TimeLineEntryPosition(startFraction, endFraction, color)
        // Each push is the previous top plus the new entry, so the top lists every restored entry
        // and the element below it lacks only the last one.
        val lastEntries = if (historyStack.isEmpty()) arrayListOf() else historyStack.peek()
        val entries = lastEntries.copyParamsList()
        entries.add(entryPosition)
        historyStack.add(entries)
        return true
    }

    /**
     * Writes the editor state in a fixed order on IO: the link, the current color name, object
     * effects (mapped with sessionHelper), music, and then all ranged effects. It is called by the
     * autosave observer and by saveEffects.
     */
    private suspend fun serializeAllEffects() {
        withContext(Dispatchers.IO) {
            val sessionDir = sessionHelper.requireFile()
            FileSessionStore.setLinkOnVideo(sessionDir, linkOnVideo)
            FileSessionStore.setColorOnVideo(sessionDir, ColorParams(arEffectHandler.selectedEffect?.name.orEmpty()))
            val effects = getAppliedEffects().value
            FileSessionStore.setTextAndGifEffects(
                sessionDir,
                EffectConverter.resolveEffects(effects ?: emptySet(), sessionHelper)
            )
            serializeMusicEffects(getEffectsRepository().items)
            val effectData = EffectConverter.toSummaries(getEffectsRepository().timeline)
            FileSessionStore.setTimedEffects(sessionDir, effectData)
        }
    }

    /**
     * Maps music effects to their saved form and writes them to the session directory on IO.
     */
    internal suspend fun serializeMusicEffects(effects: Iterable<MusicEffect>) {
        withContext(Dispatchers.IO) {
            val sessionDir = sessionHelper.requireFile()
            val musicData = EffectConverter.toEffects(effects)
            FileSessionStore.setMusicEffects(sessionDir, musicData)
        }
    }

    /**
     * Places a quad. The four corners of the axis-aligned box at (x, y) are ordered top-left,
     * top-right, bottom-left, bottom-right, then scaled and rotated in degrees about the box
     * center. Example: x 10, y 20, width 100, height 50, scale 2 and rotation 0 give the center
     * (60, 45) and the corners (-40, -5), (160, -5), (-40, 95), (160, 95).
     */
    private fun applyCoordinates(
        position: QuadPosition,
        x: Float,
        y: Float,
        width: Float,
        height: Float,
        scale: Float,
        rotation: Float
    ) {
        val points = FloatArray(8)
        points[0] = x
        points[1] = y
        points[2] = x + width
        points[3] = y
        points[4] = x
        points[5] = y + height
        // The bottom-right corner reuses the right x and bottom y already computed.
        points[6] = points[2]
        points[7] = points[5]
        val matrix = transformMatrix
        // The reset is needed because the matrix is shared; without it, transforms from earlier
        // calls would pile up.
        matrix.reset()
        val centerX = x + width / 2
        val centerY = y + height / 2
        // Scale comes before rotation, and both pivot on the center, so the quad stays centered
        // where the box was.
        matrix.postScale(scale, scale, centerX, centerY)
        matrix.postRotate(rotation, centerX, centerY)
        matrix.mapPoints(points)
        position.setCorners(points[0], points[1], points[2], points[3], points[4], points[5], points[6], points[7])
    }

    /**
     * Builds the music effect for a track. When repeating is enabled and the track's MIME type is
     * known, the audio is first looped and trimmed to durationMs into a new file in the draft
     * directory. Otherwise the track URI is used as it is, and every duration field comes from the
     * resulting URI.
     */
    internal suspend fun buildEditorMusicEffect(
        track: TrackData,
        startOnTimelineMs: Long,
        durationMs: Long,
        offsetMs: Long
    ): MusicEffect = withContext(Dispatchers.Default) {
        val uri = if (musicPlaybackParams.isLooping) {
            // A null or empty MIME type skips the repeat and keeps the original URI.
            val mimeType = MimeTypeResolver.getMimeType(track.uri, appContext)
            if (!mimeType.isNullOrEmpty()) {
                val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
                val target = File(
                    draftManager.currentFlow.value.dir,
                    mediaFileNameHelper.generateName() + "." + extension
                )
                // toFile needs a file-scheme URI. generateRepeatedAudio returns the source file
                // when ffmpeg fails, so the effect then falls back to the original track.
                Uri.fromFile(generateRepeatedAudio(track.uri.toFile(), target, durationMs, offsetMs))
            } else {
                track.uri
            }
        } else {
            track.uri
        }
        // The duration is read from the final URI, so a trimmed file reports its trimmed length.
        val trackDurationMs = musicDataExtractor.extractDurationMs(uri)
        MusicEffect(
            ParcelUuid(track.uuid),
            uri,
            trackDurationMs,
            0L,
            startOnTimelineMs,
            1.0f,
            0,
            uri,
            trackDurationMs,
            track.name,
            trackDurationMs,
            null,
            null,
            TrackType.TRACK
        )
    }

    /**
     * Writes the same LiveData as updateCanUndo, but bases it on whether the session holds any
     * effect of the given player type.
     */
    private fun updateUndoAvailability(type: Int) {
        undoAvailable.value = editSession?.hasEffectsOfType(type) ?: false
    }

    private fun updateCanUndo() {
        getCanUndo().value = editSession?.hasUndoableActions() ?: false
    }

    /**
     * Recomputes every flag from the repository, the music list, the link and the interactions;
     * setting the value notifies the autosave observer when it is attached.
     */
    internal fun updateAppliedEffectsState() {
        getAppliedEffectsState().value = AppliedEffectsState(
            containsColor = getEffectsRepository().hasTypeZeroClip,
            containsTime = getEffectsRepository().timeline.speedStack.isNotEmpty(),
            containsVisual = getEffectsRepository().hasTypeOneClip,
            containsMask = getEffectsRepository().hasTypeFourClip,
            containsMusic = getMusicEffects().isNotEmpty(),
            containsText = getEffectsRepository().timeline.visualStack.any { it.effect is BitmapObjectDrawable },
            containsSticker = getEffectsRepository().timeline.visualStack.any { it.effect is UriObjectDrawable },
            containsLink = linkOnVideo != null,
            containsInteraction = hasInteractions()
        )
    }

    /**
     * Keeps the repository and the player in step, then refreshes the flags.
     */
    private fun setMusicEffects(list: List<MusicEffect>) {
        effectsRepository.items = list
        playerManager.setMusicEffects(list)
        updateAppliedEffectsState()
    }

    /**
     * Runs on the main thread after the sticker file has loaded; does nothing if the uuid no
     * longer maps to a sticker, for example after it was removed in the meantime.
     */
    internal fun markStickerLoaded(uuid: ParcelUuid) {
        val effects = appliedEffects.value?.toMutableSet() ?: LinkedHashSet()
        val sticker = findAppliedEffect(uuid) as? ObjectEffect.StickerEffect ?: return
        effects.moveToEnd(sticker.copy(isHiRes = true))
        appliedEffects.value = effects
    }

    /**
     * True when the repository has ranged effects, or when there are object effects, music effects
     * other than the unchanged launch tracks (wave data and uuids aside), or audio.
     */
    private fun hasAppliedEffects(): Boolean {
        if (effectsRepository.timeline.visualStack.isNotEmpty() || effectsRepository.timeline.speedStack.isNotEmpty()) {
            return true
        }
        return !appliedEffects.value.isNullOrEmpty() ||
            getMusicEffects().let { it.isNotEmpty() && withoutIds(it) != launchMusic }
    }

    /**
     * Music with what changes without a user's edit blanked: the uuid (a restore gives a new one)
     * and the wave data (the music editor reads it in).
     */
    private fun withoutIds(music: List<MusicEffect>) = music.map { it.copy(uuid = ParcelUuid(UUID(0, 0)), waveData = null) }

    /**
     * A link counts as an interaction only when the config enables interaction links; otherwise
     * only Interaction objects in the applied set count.
     */
    private fun hasInteractions(): Boolean {
        if (editorConfig.supportsInteractionLinkOnVideo && linkOnVideo != null) {
            return true
        }
        return appliedEffects.value?.any { it is ObjectEffect.InteractionEffect } == true
    }

    /**
     * Clears the list first, so the old mode's items are not shown while waiting. Mode 1001 gets
     * mask items, 2001 the visual and 2002 the time effects of the handler's config, and every
     * other mode gets the preset items; the mask and preset lists are computed only once.
     */
    private fun loadEffectItems(mode: Int) {
        filteredEffects.value = emptyList()
        viewModelScope.launch {
            filteredEffects.value = when (mode) {
                1001 -> maskItems.await()
                2001 -> VisualEffectsCoroutine(this@EditorViewModel)()
                2002 -> TimeEffectsCoroutine(this@EditorViewModel)()
                else -> presetItems.await()
            }
        }
    }

    /**
     * Loads the sticker on IO, then sets its isHiRes flag back on the main thread.
     */
    private fun loadSticker(uuid: ParcelUuid, uri: Uri, path: String) {
        viewModelScope.launch(Dispatchers.IO) {
            stickerLoader.loadStickerFile(uri.toFile(), path)
            withContext(Dispatchers.Main) {
                markStickerLoaded(uuid)
            }
        }
    }

    /**
     * Converts a range in timeline milliseconds into start and end window positions. Example: a
     * start of 1000 ms and a duration of 2000 ms give an end of 3000 ms. Each bound goes through
     * DurationHelper, and its two returned values form a TimeBundle.
     */
    private fun toRangedFilterEffect(drawable: DrawableSource, startMs: Int, durationMs: Int): VisualEffect {
        val startPos = durationHelper.getWindowPositionFromTotalPosition(startMs)
        val endMs = durationMs + startMs
        val endPos = durationHelper.getWindowPositionFromTotalPosition(endMs)
        return VisualEffect.getRanged(
            drawable,
            TimeBundle(startPos[0], startPos[1]),
            startMs,
            TimeBundle(endPos[0], endPos[1]),
            endMs
        )
    }

    /**
     * Opens a new session on the repository stack of the mode, reloads the picker items and
     * publishes that mode's history; any previous session is dropped without a rollback.
     */
    private fun startEffectSession(mode: Int, type: Int) {
        editSession = EditSession(getEffectsStack(mode), type)
        loadEffectItems(mode)
        effectHistory.value = getHistoryCopy(mode)
    }

    /**
     * The same conversion as toRangedFilterEffect, for object drawables.
     */
    private fun toRangedObjectEffect(drawable: ObjectDrawable, startMs: Int, durationMs: Int): VisualEffect {
        val startPos = durationHelper.getWindowPositionFromTotalPosition(startMs)
        val endMs = durationMs + startMs
        val endPos = durationHelper.getWindowPositionFromTotalPosition(endMs)
        return VisualEffect.getRanged(
            drawable,
            TimeBundle(startPos[0], startPos[1]),
            startMs,
            TimeBundle(endPos[0], endPos[1]),
            endMs
        )
    }

    /**
     * Deletes the first file in the object effects directory whose name without extension equals
     * the effect's uuid; returns quietly if the directory cannot be listed or no file matches.
     */
    private fun deleteEffectFile(effect: ObjectEffect) {
        val uuidName = effect.uuid.toString()
        val files = sessionHelper.directory.listFiles() ?: return
        val file = files.firstOrNull { it.nameWithoutExtension == uuidName } ?: return
        file.delete()
    }

    /**
     * Calls onFound only when the open session's stack holds an effect with this uuid.
     */
    private fun findSessionEffect(uuid: UUID, onFound: (TimelineEntry<*>) -> Unit) {
        val stack = editSession?.effects ?: return
        stack.firstOrNull { it.uuid == uuid }?.let { onFound(it) }
    }

    /**
     * Uses the low 24 bits of the string's hash as an RGB color, so the same string always gets
     * the same color. Example: "a" hashes to 97, which gives "#000061".
     */
    private fun colorFromString(s: String): Int {
        val hex = String.format("#%06X", s.hashCode() and 0xFFFFFF)
        return Color.parseColor(hex)
    }

    /**
     * Interrupts the running extractor, if any, and drops the reference.
     */
    private fun cancelEffectLoad() {
        frameExtractor?.interrupt()
        frameExtractor = null
    }

    /**
     * Produces a file of durationMs of audio that starts offsetMs into the track, looping the
     * source when needed. Example: a 30000 ms track with an offset of 45000 ms and a duration of
     * 50000 ms gives a start of 15000 ms and a repeat count of ceil(65000 / 30000) = 3, and the
     * trim then copies 50000 ms from 15000 ms. On any non-zero ffmpeg exit, the error output is
     * logged and the source is returned.
     */
    private suspend fun generateRepeatedAudio(
        source: File,
        target: File,
        durationMs: Long,
        offsetMs: Long
    ): File {
        val trackDurationMs = musicDataExtractor.extractDurationMs(Uri.fromFile(source))
        val startMs = offsetMs % trackDurationMs
        val repeatCount = kotlin.math.ceil((durationMs + startMs).toDouble() / trackDurationMs)
        val loopedFile: File
        // When the wanted end fits within one pass of the track, no loop is made and the source is
        // trimmed directly.
        if (repeatCount > 1.0) {
            // The looped intermediate goes to the cache directory under a time-stamped name and is
            // marked with deleteOnExit.
            loopedFile = File(appContext.cacheDir, "${System.currentTimeMillis()}_${source.name}")
            loopedFile.deleteOnExit()
            val args = arrayOf(
                "-stream_loop", repeatCount.toString(), "-i", source.absolutePath,
                "-vn", "-c", "copy", loopedFile.absolutePath
            )
            val loopProc = ffmpeg.exec(args)
            val error = InputStreamReader(loopProc.errorStream, Charsets.UTF_8).readText()
            // waitFor blocks the current thread until ffmpeg exits.
            if (loopProc.waitFor() != 0) {
                Log.e("EditorViewModel", "Generate repeated track error: $error")
                return source
            }
        } else {
            loopedFile = source
        }
        // -c copy trims without re-encoding, and -ss before -i seeks in the input.
        val trimArgs = arrayOf(
            "-ss", "${startMs}ms", "-i", loopedFile.absolutePath,
            "-vn", "-c", "copy", "-t", "${durationMs}ms", target.absolutePath
        )
        val trimProc = ffmpeg.exec(trimArgs)
        val error = InputStreamReader(trimProc.errorStream, Charsets.UTF_8).readText()
        if (trimProc.waitFor() == 0) {
            return target
        }
        Log.e("EditorViewModel", "Generate repeated track error: $error")
        return source
    }

    /**
     * Turns AR effects into mask picker items, sorted by name with network-hosted effects dropped;
     * each item's color is hashed from the effect path.
     */
    internal fun buildMaskItems(list: List<ArEffect>): List<Effect> {
        val localEffects = list.sortedWith(compareBy { it.name })
            .filter { !URLUtil.isNetworkUrl(it.uri) }
        return localEffects.map { effect ->
            val color = colorFromString(effect.uri)
            val previewPath = effect.preview
            // A network preview keeps its URL as the URI, a local one becomes a file URI, and a
            // missing one becomes Uri.EMPTY.
            val previewUri = if (URLUtil.isNetworkUrl(previewPath)) {
                previewPath?.let { Uri.parse(it) } ?: Uri.EMPTY
            } else {
                previewPath?.let { Uri.fromFile(File(it)) } ?: Uri.EMPTY
            }
            Effect(
                title = effect.name,
                typeId = 1001,
                previewUri = previewUri,
                provider = ArEffectHolder(effect),
                colorInt = color
            )
        }
    }

    private fun getMusicEffects(): List<MusicEffect> = effectsRepository.items

    fun canRenderMask(): Boolean = maskRenderFactory.isSupported()

    /**
     * Starts the player in along-with-effect mode and reports PLAYING_ALONG_WITH_EFFECT.
     */
    fun startPlayingAlongWithEffect() {
        playerManager.playAlongWithEffect(true)
        getPlaybackState().value = PlaybackState.PLAYING_ALONG_WITH_EFFECT
    }

    /**
     * Puts an object into the session in place of the record with its uuid: a sticker or a text
     * again gets its drawable in the player, an interaction lives in the applied set alone. With
     * absoluteTime the object keeps its own start on the timeline, else it starts at the current
     * position.
     */
    fun applyObjectEffect(effect: ObjectEffect, absoluteTime: Boolean) {
        val startMs = if (absoluteTime) effect.startOnTimelineMs else (positionMs.value ?: 0).toLong()
        removeObjectEffect(effect, refresh = false)
        when (effect) {
            is ObjectEffect.StickerEffect -> addStickerEffect(effect.uuid, effect.uri, effect.coordinatesParams,
                effect.title, startMs, effect.effectDurationMs, effect.timelineIndex)
            is ObjectEffect.TextEffect -> addTextEffect(effect.uuid, effect.bitmap, effect.appearanceParams,
                effect.coordinatesParams, startMs, effect.effectDurationMs, effect.timelineIndex)
            is ObjectEffect.InteractionEffect -> {
                appliedEffects.value = appliedEffects.value.orEmpty() + effect
                updateAppliedEffectsState()
            }
        }
    }

    /**
     * Moves an object effect. The drawable is found in the repository by uuid, and its quad is
     * updated in place when it is a QuadPosition. The applied record is then replaced with the new
     * coordinates, and the drawable is registered with the player again for its range. Nothing
     * changes when the uuid is not in the repository or its drawable is not an ObjectDrawable.
     */
    fun updateObjectEffectCoordinates(effect: ObjectEffect, coordinatesParams: ObjectCoordinatesParams) {
        val rangedEffect = effectsRepository.timeline.visualStack.firstOrNull { it.uuid == effect.uuid.uuid }
        val drawable = rangedEffect?.effect as? ObjectDrawable ?: return
        val position = drawable.position as? QuadPosition
        val effects = appliedEffects.value?.toMutableSet() ?: LinkedHashSet()
        val updatedEffect = when (effect) {
            is ObjectEffect.TextEffect -> effect.copy(coordinatesParams = coordinatesParams)
            is ObjectEffect.StickerEffect -> effect.copy(coordinatesParams = coordinatesParams)
            is ObjectEffect.InteractionEffect -> effect.copy(coordinatesParams = coordinatesParams)
        }
        if (position != null) {
            applyCoordinates(
                position,
                coordinatesParams.x,
                coordinatesParams.y,
                coordinatesParams.width,
                coordinatesParams.height,
                coordinatesParams.scale,
                coordinatesParams.rotation
            )
        }
        effects.moveToEnd(updatedEffect)
        appliedEffects.value = effects
        // Removed without a refresh because it is added back right after.
        playerManager.removeEffect(2, effect.uuid.uuid, false)
        playerManager.applyEffect(
            2,
            toRangedObjectEffect(drawable, updatedEffect.startOnTimelineMs.toInt(), updatedEffect.effectDurationMs.toInt())
        )
    }

    fun getCheckableEffects(): MutableLiveData<List<CheckableArEffect>> = checkableEffects

    /**
     * Switching mode always turns autosave off first. Color mode 1000 only records the current AR
     * effect and drops the session and history. Mask 1001, visual 2001 and time 2002 map to player
     * types 4, 1 and 3, open a session, refresh undo and rewind. Any other mode returns with
     * nothing else changed.
     */
    fun selectEffectsMode(mode: Int) {
        shouldSaveEffects = false
        if (mode == 1000) {
            currentEffect = arEffectHandler.selectedEffect ?: arEffectHandler.noColorEffect
            editSession = null
            effectHistory.value = null
            return
        }
        val type = when (mode) {
            1001 -> 4
            2001 -> 1
            2002 -> 3
            else -> return
        }
        startEffectSession(mode, type)
        updateUndoAvailability(type)
        pauseAndRewind()
    }

    /**
     * Seeks while the user drags the timeline and tells observers the timeline is being tracked.
     */
    fun seekByUser(positionMs: Int, accurate: Boolean) {
        playerManager.seekTo(positionMs, true, accurate)
        getPlaybackState().value = PlaybackState.USER_TRACKING_TIMELINE
    }

    fun getVisibleCheckableEffects(): MediatorLiveData<List<CheckableArEffect>> = visibleCheckableEffects

    /**
     * Sets the state to PLAYING_ALONG_WITH_EFFECT only when a duration is known and the position
     * (0 if unknown) is before it; the player itself is not started here.
     */
    fun resumeIfNotFinished(): Boolean {
        val duration = durationMs.value ?: return false
        if (duration > (positionMs.value ?: 0)) {
            getPlaybackState().value = PlaybackState.PLAYING_ALONG_WITH_EFFECT
            return true
        }
        return false
    }

    fun stopTrackingTimeline() {
        playerManager.pause()
        getPlaybackState().value = PlaybackState.PAUSED
    }

    fun getConfirmationDialogProvider(): AlertDialogHost = confirmationDialogProvider

    /**
     * Adds an interaction at (x, y), sized from the bitmap and the view size, on layer 0 and
     * spanning the timeline from 0. It is recorded only in the applied set and the flags; nothing
     * is handed to the player.
     */
    fun addInteraction(x: Float, y: Float, bitmap: Bitmap, params: StoryElement) {
        val size = getViewSize()
        val coordinatesParams = CoordinatesFactory.create(bitmap.width, bitmap.height, size).copy(x = x, y = y)
        val position = QuadPosition()
        val interaction = ObjectEffect.InteractionEffect(
            ParcelUuid(UUID.randomUUID()),
            0L,
            durationMs.value?.toLong() ?: 0L,
            0,
            coordinatesParams,
            params,
            bitmap
        )
        applyCoordinates(
            position,
            x,
            y,
            coordinatesParams.width,
            coordinatesParams.height,
            coordinatesParams.scale,
            coordinatesParams.rotation
        )
        appliedEffects.value = appliedEffects.value?.plus(interaction) ?: setOf(interaction)
        updateAppliedEffectsState()
    }

    /**
     * Copies the sticker into the session first; if that fails, an ImportFailure event is sent and
     * nothing else changes. Otherwise the sticker spans the whole current duration and starts in
     * the player as object type 2. Its file is then loaded in the background, which sets isHiRes
     * when done.
     */
    fun addSticker(params: StickerParams) {
        val effects = appliedEffects.value?.toMutableSet() ?: LinkedHashSet()
        val size = getViewSize()
        val coordinatesParams = CoordinatesFactory.create(params.width, params.height, size)
        val position = QuadPosition()
        val parcelUuid = ParcelUuid(UUID.randomUUID())
        val uri = sessionHelper.copyToFile(params.sourceUri, File(sessionHelper.directory, parcelUuid.toString()), appContext.contentResolver)
        if (uri == null) {
            importErrorEvents.value = ConsumableValue(ImportFailure)
            return
        }
        val drawable = UriObjectDrawable(parcelUuid.uuid, uri, position)
        val sticker = ObjectEffect.StickerEffect(
            parcelUuid,
            0L,
            durationMs.value?.toLong() ?: 0L,
            0,
            coordinatesParams,
            uri,
            false,
            params.name
        )
        applyCoordinates(
            position,
            coordinatesParams.x,
            coordinatesParams.y,
            coordinatesParams.width,
            coordinatesParams.height,
            coordinatesParams.scale,
            coordinatesParams.rotation
        )
        effects.add(sticker)
        playerManager.applyEffectDrawable(2, drawable)
        appliedEffects.value = effects
        loadSticker(parcelUuid, uri, params.path)
    }

    fun getDraftConfig(): SaveMode = draftConfig

    /**
     * The default coordinates come from the bitmap size and the view size; the text spans the
     * whole current duration on layer 0.
     */
    fun addText(
        bitmap: Bitmap,
        appearanceParams: AppearanceParams,
        coordinatesParams: ObjectCoordinatesParams = CoordinatesFactory.create(
            bitmap.width,
            bitmap.height,
            getViewSize()
        )
    ) {
        val uuid = ParcelUuid(UUID.randomUUID())
        addTextEffect(uuid, bitmap, appearanceParams, coordinatesParams, 0L, durationMs.value?.toLong() ?: 0L, 0)
    }

    fun getIsLoading(): MutableLiveData<Boolean> = isLoading

    fun getEditorConfig(): EditorConfig = editorConfig

    /**
     * Cancels a mask that is still being applied, then removes the mask for an empty path or
     * applies the new one in a coroutine.
     */
    fun applyArEffect(effect: ArEffect) {
        if (effectLoadJob?.isActive == true) {
            effectLoadJob?.cancel()
        }
        if (effect.uri.isEmpty()) {
            playerManager.removeMask()
        } else {
            effectLoadJob = viewModelScope.launch {
                putLutEffectCoroutine(this@EditorViewModel, effect)
            }
        }
    }

    fun getPositionMs(): MutableLiveData<Int> = positionMs

    fun getDurationMs(): MutableLiveData<Int> = durationMs

    fun getErrorEvents(): LiveData<ConsumableValue<Exception>> = errorEvents

    /**
     * Records the drawable in the session before starting it in the player, so undo can remove it,
     * then refreshes undo availability.
     */
    fun startTimeEffect(effectDrawable: Identifiable) {
        editSession?.addEffect(effectDrawable, 3)
        playerManager.applyEffectDrawable(3, effectDrawable)
        updateCanUndo()
    }

    fun getEffectHistory(): MutableLiveData<Stack<ArrayList<TimeLineEntryPosition>>> = effectHistory

    fun getCanUndo(): MutableLiveData<Boolean> = undoAvailable

    fun getFilteredEffects(): MediatorLiveData<List<Effect>> = filteredEffects

    /**
     * Removes the mask from the player and resets the handler's AR effects.
     */
    fun removeArEffect() {
        playerManager.removeMask()
        clearEffects()
    }

    /**
     * Looks up the stored instance by uuid, so a caller's outdated copy still removes the current
     * record. Interactions live only in the applied set, so for them only the flags change. Other
     * effects are removed from the player and, when asked, their session file is deleted.
     */
    fun removeObjectEffect(effect: ObjectEffect, refresh: Boolean = true, deleteFile: Boolean = false) {
        val effects = appliedEffects.value?.toMutableSet() ?: LinkedHashSet()
        val appliedEffect = findAppliedEffect(effect.uuid) ?: return
        effects.remove(appliedEffect)
        appliedEffects.value = effects
        if (effect is ObjectEffect.InteractionEffect) {
            updateAppliedEffectsState()
        } else {
            playerManager.removeEffect(2, effect.uuid.uuid, refresh)
            if (deleteFile) {
                deleteEffectFile(effect)
            }
        }
    }

    fun getEffectsRepository(): TimelineEditor = effectsRepository

    fun getEditorContent(): EditorContent = EditorContent(getMusicEffects(), durationHelper.videos)

    /**
     * Passes the current link to the provider under EXTRA_LINK_ON_VIDEO and keeps the result only
     * when it is Content.
     */
    fun openLinkOnVideo() {
        val bundle = bundleOf("EXTRA_LINK_ON_VIDEO" to linkOnVideo)
        val result = linkOnVideoProvider.prepareState(appContext, bundle)
        if (result is HostedComponent.UiState.Content) {
            setLinkOnVideo(result.content)
        }
    }

    /**
     * Builds a multi-line text listing of the editor config values.
     */
    fun describeEditorConfig(): String {
        val config = editorConfig
        return "EditorConfig {\n" +
            "        minTotalVideoDurationMs: ${config.minTotalVideoDurationMs}\n" +
            "        maxTotalVideoDurationMs: ${config.maxTotalVideoDurationMs}\n" +
            "        trimmerMaxVideoSources: ${config.trimmerMaxVideoSources}\n" +
            "        trimmerSupportsMultiChoice: ${config.trimmerSupportsMultiChoice}\n" +
            "        trimmerAppearanceThreshold: ${config.trimmerAppearanceThreshold}\n" +
            "        trimmerMinSourceVideoDurationMs: ${config.trimmerMinSourceVideoDurationMs}\n" +
            "        slideShowSourceVideoDurationMs: ${config.slideShowSourceVideoDurationMs}\n" +
            "        slideShowMaxSelectedImages: ${config.slideShowMaxSelectedImages}\n" +
            "        editorSupportsTimeEffects: ${config.editorSupportsTimeEffects}\n" +
            "        editorSupportsVisualEffects: ${config.editorSupportsVisualEffects}\n" +
            "        editorSupportsMusicMixer: ${config.editorSupportsMusicMixer}\n" +
            "        editorFenriroColorEffectsAssetsPath: ${config.editorFenriroColorEffectsAssetsPath}\n" +
            "        gallerySupportsMixMediaData: ${config.gallerySupportsMixMediaData}\n" +
            "        supportsEditorLinkOnVideo: ${config.supportsEditorLinkOnVideo}\n" +
            "        textOnVideoColorCountOnPage: ${config.textOnVideoColorCountOnPage}\n" +
            "        textOnVideoMaxSymbols: ${config.textOnVideoMaxSymbols}\n" +
            "        hasQuestionOnVideo: ${config.supportsInteractionQuestion}\n" +
            "        hasQuizOnVideo: ${config.supportsInteractionQuiz}\n" +
            "        hasInterestOnVideo: ${config.supportsInteractionInterest}\n" +
            "        hasPollOnVideo: ${config.supportsInteractionPoll}\n" +
            "        hasInteractionLinkOnVideo: ${config.supportsInteractionLinkOnVideo}\n" +
            "}"
    }

    /**
     * Each call wraps the shared flow in a new LiveData; with the replay of 1, a new observer
     * receives the latest thumbnail.
     */
    fun getThumbnails(): LiveData<IndexedValue<Bitmap>> = thumbnails.asSharedFlow().asLiveData()

    fun getInteractionEvents(): MutableLiveData<ConsumableValue<InteractionType>> = interactionEvents

    fun getCurrentEffect(): ArEffect? = currentEffect

    fun startPlayback() {
        playerManager.play()
        getPlaybackState().value = PlaybackState.PLAYING
    }

    fun getMediaSizeResolver(): FrameSizeProvider = mediaSizeResolver

    fun getEditorMode(): Int = editorMode

    /**
     * Returns the first music effect as a TrackData, or null when there is no music.
     */
    fun getFirstEffectInfo(): TrackData? {
        val tracks = getMusicEffects().map { editorEffect ->
            TrackData(editorEffect.uuid.uuid, editorEffect.sourceTitle, editorEffect.sourceUri)
        }
        return tracks.firstOrNull()
    }

    /**
     * Returns every music effect as a TrackData, in the editor's order; empty when there is no music.
     */
    fun tracks(): List<TrackData> = getMusicEffects().map { editorEffect ->
        TrackData(editorEffect.uuid.uuid, editorEffect.sourceTitle, editorEffect.sourceUri)
    }

    /**
     * Stores a copy of the current draft as the current draft's snapshot. The copy is first made
     * current without a snapshot, then the current draft is read back and given the copy, so
     * hasDraftSnapshot becomes true.
     */
    fun snapshotEffectState() {
        val snapshot = draftManager.copy()
        draftManager.update(snapshot.copy(parent = null))
        val current = draftManager.currentFlow.value
        draftManager.update(current.copy(parent = snapshot))
    }

    fun getObjectEffectEditorFeatureProvider(): EffectCallback = objectEffectEditorFeatureProvider

    fun getAppliedEffects(): MutableLiveData<Set<ObjectEffect>> = appliedEffects

    override fun onStart() {
        onCompletionCallback?.invoke()
    }

    fun getPlaybackState(): MutableLiveData<PlaybackState> = playbackState

    fun setLinkOnVideo(link: ExportFragmentKey?) {
        linkOnVideo = link
        updateAppliedEffectsState()
    }

    fun getMessage(): MutableLiveData<String> = message

    /**
     * Ends up in the same callback as onStart.
     */
    override fun onStop() {
        onCompletionCallback?.invoke()
    }

    fun sendInteraction(interactionType: InteractionType) {
        interactionEvents.value = ConsumableValue(interactionType)
    }

    fun getViewSize(): Size = frameSize

    fun resetPosition() {
        playerManager.setPlaybackMode(0)
    }

    /**
     * Player errors are passed to PlayerErrors together with this view model.
     */
    override fun onError(e: Throwable) {
        PlayerErrors.report(this, e)
    }

    fun getTimelineItems(): MutableLiveData<List<TimelineItem>> = timelineItems

    /**
     * Only stores the parameters in exportParamsHolder.
     */
    fun startExport(exportTaskParams: ExportTaskParams) {
        exportParamsHolder.setParams(exportTaskParams)
    }

    /**
     * The duration from the player also starts playback when autoplay is on.
     */
    override fun onDurationChanged(durationMs: Int) {
        this.durationMs.value = durationMs
        if (autoPlayEnabled) {
            startPlayback()
        }
    }

    /**
     * Turns autosave back on and undoes the session in the player. rollback returns the actions:
     * each added effect is removed, and each removed one is re-added from the session stack.
     * Without a session, nothing is undone.
     */
    fun cancelEffectChanges() {
        shouldSaveEffects = true
        val actions = editSession?.rollback() ?: return
        for (action in actions) {
            when (action.type) {
                // effect was added during the session
                10 -> {
                    val effect = action.effect
                    playerManager.removeEffect(effect.type, effect.uuid, true)
                }
                // effect was removed during the session
                11 -> findSessionEffect(action.effect.uuid) { restoredEffect ->
                    playerManager.applyEffect(action.effect.type, restoredEffect)
                }
            }
        }
    }

    fun getPlayerResults(): MutableLiveData<Thumbnails.Meta> = playerResultsLive

    fun applyCheckableEffect(checkableEffect: CheckableArEffect) {
        arEffectHandler.toggleEffect(checkableEffect)
    }

    /**
     * Takes the player's effects into the repository, pushes the music back to the player and
     * refreshes the flags.
     */
    override fun onStateChanged(newEffects: Timeline) {
        effectsRepository.timeline = newEffects
        playerManager.setMusicEffects(getMusicEffects())
        updateAppliedEffectsState()
    }

    /**
     * Registers an edited text again under a new uuid. The old drawable and file are removed, the
     * bitmap is saved under the new uuid, and a new drawable is added for the same range. Removal
     * from the set uses equals, so the passed effect must match the stored value exactly, or both
     * the old and new records remain.
     */
    fun refreshTextEffect(effect: ObjectEffect.TextEffect) {
        val effects = appliedEffects.value?.toMutableSet() ?: LinkedHashSet()
        playerManager.removeEffect(2, effect.uuid.uuid, false)
        effects.remove(effect)
        deleteEffectFile(effect)
        val position = QuadPosition()
        val uuid = UUID.randomUUID()
        val drawable = BitmapObjectDrawable(uuid, effect.bitmap, position)
        val text = effect.copy(uuid = ParcelUuid(uuid))
        sessionHelper.exportBitmap(text.uuid, text.bitmap, true)
        val coordinatesParams = text.coordinatesParams
        applyCoordinates(
            position,
            coordinatesParams.x,
            coordinatesParams.y,
            coordinatesParams.width,
            coordinatesParams.height,
            coordinatesParams.scale,
            coordinatesParams.rotation
        )
        effects.add(text)
        playerManager.applyEffect(2, toRangedObjectEffect(drawable, text.startOnTimelineMs.toInt(), text.effectDurationMs.toInt()))
        appliedEffects.value = effects
    }

    /**
     * Records the mask drawable in the session before starting it in the player, then refreshes
     * undo availability.
     */
    fun startMaskEffect(effectDrawable: DrawableSource) {
        editSession?.addEffect(effectDrawable, 4)
        playerManager.applyEffectDrawable(4, effectDrawable)
        updateCanUndo()
    }

    /**
     * Falls back to the view size when the player has no render size yet.
     */
    fun getRenderSize(): Viewport = playerManager.renderSize ?: Viewport(getViewSize())

    fun setEditorMode(mode: Int) {
        editorMode = mode
    }

    override fun onFrame(bitmap: Bitmap?, index: Int) {}

    /**
     * Marks the view model active and restores session effects in a coroutine kept in playbackJob.
     */
    fun launchPlaybackJob() {
        playbackJob = viewModelScope.launch {
            isActive = true
            restoreSessionEffects()
        }
    }

    /**
     * Publishes the ready position and clears loading before running the ready callback.
     */
    override fun onVolume(positionMs: Int) {
        this.positionMs.value = positionMs
        isLoading.value = false
        onReadyCallback?.invoke()
    }

    fun setSurfaceHolder(surfaceHolder: SurfaceHolder) {
        playerManager.attachSurface(surfaceHolder)
    }

    /**
     * Replaces the history stack of the mode with the given one and turns autosave back on; for
     * other modes it only turns autosave on.
     */
    fun restoreEffectHistory(mode: Int, history: Stack<ArrayList<TimeLineEntryPosition>>) {
        shouldSaveEffects = true
        when (mode) {
            1001 -> maskHistoryStack = history
            2001 -> visualHistoryStack = history
            2002 -> timeHistoryStack = history
        }
    }

    fun setAutoPlayEnabled(enabled: Boolean) {
        autoPlayEnabled = enabled
    }

    /**
     * The result is set with setValue, so this callback must arrive on the main thread.
     */
    override fun onEvent(result: PlayerEventData.Event) {
        playerResultsLive.value = result as Thumbnails.Meta
    }

    fun setViewSize(size: Size) {}

    /**
     * Emits from a new coroutine, so the callback returns at once.
     */
    override fun onBitmap(indexedValue: ThumbRequest<Bitmap>) {
        viewModelScope.launch(Dispatchers.IO) {
            thumbnails.emit(IndexedValue(indexedValue.index, indexedValue.value))
        }
    }

    /**
     * Sums the durations and takes the highest speed, then asks the session storage whether there
     * is room; the list must not be empty, since maxOf throws on an empty list.
     */
    fun isWithinDurationLimit(videoList: VideoList): Boolean {
        val totalDurationMs = videoList.videos.sumOf { it.durationMs }
        val maxSpeed = videoList.videos.maxOf { it.speed }
        return sessionHelper.hasEnoughSpace(totalDurationMs, maxSpeed)
    }

    fun setOnReadyCallback(callback: (() -> Unit)?) {
        onReadyCallback = callback
    }

    override fun onPosition(positionMs: Int) {
        this.positionMs.value = positionMs
    }

    fun setOnCompletionCallback(callback: (() -> Unit)?) {
        onCompletionCallback = callback
    }

    fun detachSurface(surfaceHolder: SurfaceHolder) {
        playerManager.detachSurface(surfaceHolder)
    }

    fun hasEditedContent(): Boolean = hasAppliedEffects()

    fun setPreviewEnabled(enabled: Boolean) {}

    fun seekToEnd() {
        playerManager.setPlaybackMode(1)
    }

    /**
     * Releases the AR handler, then runs the base cleanup, then stops the extractor.
     */
    override fun onCleared() {
        arEffectHandler.stopObserving()
        super.onCleared()
        cancelEffectLoad()
    }

    fun hasSessionChanges(): Boolean = editSession?.hasChanges() ?: false

    /**
     * DurationHelper must know the videos before any range is converted, and the player gets the
     * same records. The total duration is then published and frame extraction started; for
     * example, records of 4000 and 6000 ms give 10000.
     */
    fun setVideoRecords(videoRecordList: List<VideoRecord>) {
        durationHelper.setVideos(videoRecordList)
        playerManager.setVideoRecords(videoRecordList)
        val totalDurationMs = videoRecordList.sumOf { it.durationMs }
        durationMs.value = totalDurationMs.toInt()
        startVideoPlayback(videoRecordList, totalDurationMs)
    }

    /**
     * Records the visual drawable in the session before starting it in the player, then refreshes
     * undo availability.
     */
    fun startVisualEffect(effectDrawable: DrawableSource) {
        editSession?.addEffect(effectDrawable, 1)
        playerManager.applyEffectDrawable(1, effectDrawable)
        updateCanUndo()
    }

    fun saveEffects() {
        viewModelScope.launch {
            serializeAllEffects()
        }
    }

    /**
     * True only while no job is held: before launchPlaybackJob, and after a stopped job has
     * completed.
     */
    fun isPlaybackJobIdle(): Boolean = playbackJob == null

    /**
     * Does not cancel the job; the reference is cleared when the job completes, while the
     * extractor is interrupted at once.
     */
    fun stopPlaybackJob() {
        isActive = false
        playbackJob?.invokeOnCompletion {
            playbackJob = null
        }
        cancelEffectLoad()
    }

    fun hasDraftSnapshot(): Boolean = draftManager.currentFlow.value.parent != null

    /**
     * Stops extraction before releasing the player.
     */
    fun releasePlayer() {
        cancelEffectLoad()
        playerManager.release()
    }

    fun showLoading() {
        isLoading.value = true
    }

    /**
     * Matches by uuid only, whatever the other fields hold.
     */
    fun findAppliedEffect(uuid: ParcelUuid): ObjectEffect? =
        appliedEffects.value?.firstOrNull { it.uuid == uuid }

    fun clearMusicEffects() {
        effectsRepository.items = emptyList()
    }

    /**
     * Stops the running effect of the given mode and marks playback paused; an unknown mode only
     * changes the state.
     */
    fun resumePlayback(state: Int) {
        when (state) {
            1001 -> playerManager.stopMaskEffect()
            2001 -> playerManager.stopVisualEffect()
            2002 -> playerManager.stopTimeEffect()
        }
        getPlaybackState().value = PlaybackState.PAUSED
    }

    /**
     * Initialization failures are logged and shown as a localized message rather than thrown.
     */
    fun initPlayer() {
        restoredIntoPlayer = false
        try {
            playerManager.initialize(this, maskRenderFactory, false)
        } catch (e: PlayerException) {
            Log.w("EditorViewModel", "Player initialization", e)
            message.value = resources.getString(R.string.player_initialization_error)
        }
    }

    /**
     * Resets the player and prepares it with the repository's videos, and has the effect handler
     * load its list (the colour panel's). The session is restored
     * once into a player (the first start after initPlayer), as the player keeps its effects over a
     * stop. The autosave observer is attached only after the restore, so saving starts only once
     * the restore is done.
     */
    fun setupEditor(args: EditorArgs) {
        playerManager.resetPlayback()
        playerManager.setVideoRecords(durationHelper.videos)
        val restore = !restoredIntoPlayer
        restoredIntoPlayer = true
        viewModelScope.launch {
            arEffectHandler.prepareData()
            if (restore) {
                timeHistoryStack.clear()
                visualHistoryStack.clear()
                maskHistoryStack.clear()
                restoreSessionEffects()
            }
            // New launch tracks are laid after the restore, over the music a kept session still holds.
            launchMusicJob?.join()
            getAppliedEffectsState().observeForever(appliedEffectsObserver)
        }
    }

    /**
     * True once setupEditor has restored the session into the player made by initPlayer.
     */
    private var restoredIntoPlayer = false

    fun getImportErrorEvents(): MutableLiveData<ConsumableValue<ImportFailure>> = importErrorEvents

    /**
     * Pauses and detaches the autosave observer; setupEditor attaches it again.
     */
    fun stopAndDetach() {
        playerManager.pause()
        getPlaybackState().value = PlaybackState.PAUSED
        appliedEffectsState.removeObserver(appliedEffectsObserver)
    }

    /**
     * Any state other than PAUSED, including no state yet, leads to a pause.
     */
    fun togglePlayback() {
        if (playbackState.value == PlaybackState.PAUSED) {
            startPlayingAlongWithEffect()
        } else {
            pausePlayback()
        }
    }

    fun getAppliedEffectsState(): MutableLiveData<AppliedEffectsState> = appliedEffectsState

    /**
     * Rewinds, resets the playback mode, stops, and then reports PAUSED.
     */
    fun pauseAndRewind() {
        val player = playerManager
        player.pauseAndSeekTo(0)
        player.setPlaybackMode(0)
        player.stop()
        getPlaybackState().value = PlaybackState.PAUSED
    }

    /**
     * Undoes the last session effect. If the repository still has it, the player seeks to its
     * start and the state shows paused, and then the drawable is removed. Undo availability is
     * refreshed in every case.
     */
    fun undo() {
        val drawable = editSession?.undo()
        if (drawable != null) {
            val timelineEffect = getEffectsRepository().getClip(drawable.uuid, drawable.type)
            if (timelineEffect != null) {
                undoneEntries[drawable.uuid] = timelineEffect
                playerManager.seekTo(timelineEffect.startMs.toInt(), false, true)
                getPlaybackState().value = PlaybackState.PAUSED
            }
            playerManager.removeEffect(drawable.type, drawable.uuid, true)
        }
        updateCanUndo()
    }

    fun pausePlayback() {
        playerManager.pause()
        getPlaybackState().value = PlaybackState.PAUSED
    }

    /**
     * Does nothing without a snapshot. Otherwise the snapshot is detached from the current draft
     * and restored. A fresh snapshot of the restored state is then taken, so a later restore is
     * still possible.
     */
    fun restoreDraftSnapshot() {
        val current = draftManager.currentFlow.value
        val snapshot = current.parent ?: return
        draftManager.update(current.copy(parent = null))
        draftManager.insert(snapshot)
        snapshotEffectState()
    }

    /**
     * Event payload sent when a sticker import fails.
     */
    object ImportFailure

    /**
     * Flags for which kinds of effect are present; each new value drives autosave through
     * appliedEffectsObserver.
     */
    data class AppliedEffectsState(
        val containsColor: Boolean,
        val containsTime: Boolean,
        val containsVisual: Boolean,
        val containsMask: Boolean,
        val containsMusic: Boolean,
        val containsText: Boolean,
        val containsSticker: Boolean,
        val containsLink: Boolean,
        val containsInteraction: Boolean
    )

    /**
     * Typefaces for the text editor; filled by startPlayerCoroutine through LoadTextFontsCoroutine
     * and read by TextEditFragment.
     */
    internal val effectCategories = kotlinx.coroutines.flow.MutableStateFlow<List<FontItem>>(emptyList())

    /**
     * Loads the typefaces in the background into effectCategories.
     */
    fun startPlayerCoroutine() {
        viewModelScope.launch { LoadTextFontsCoroutine(this@EditorViewModel).run() }
    }

    /**
     * Leaving the editor without edits: playback pauses before the host takes the press.
     */
    fun onBackPressed() {
        pausePlayback()
    }

    /**
     * True when the current draft is a copy of one of the saved drafts, that is, a saved draft was
     * opened.
     */
    fun isDraftOpened(): Boolean {
        val parent = draftManager.currentFlow.value.parent ?: return false
        return draftManager.itemsFlow.value.any { it.isSameDraft(parent) }
    }

    /**
     * Stores a copy of the current draft as a saved draft, its snapshot: the current draft goes on
     * as an opened one (Next offers Update, leaving drops it) and the export copies its session.
     */
    fun saveDraft() {
        snapshotEffectState()
    }

    /**
     * The current draft, the copy a saved draft was opened as and edited, takes the saved draft's
     * place in the list of drafts (read back after delete renamed the list) through a copy saved as
     * in saveDraft.
     */
    fun updateDraft() {
        val opened = draftManager.currentFlow.value
        opened.parent?.let { draftManager.delete(it) }
        draftManager.update(draftManager.currentFlow.value.copy(parent = null))
        saveDraft()
    }

    /**
     * A sticker chosen in the picker: its bytes are written to a cache file, which addSticker then
     * copies into the session; the high-resolution URL is loaded afterwards.
     */
    fun createObjectEffect(params: StickerEffectCreationParams) {
        val file = File(appContext.cacheDir, "sticker_${params.id}")
        val bytes = params.stickerBuffer.duplicate().apply { rewind() }
        file.outputStream().channel.use { it.write(bytes) }
        addSticker(StickerParams(params.width, params.height, Uri.fromFile(file), params.title, params.hiResUrl))
    }

    /**
     * Whether a held effect is being applied: set when an effect edit starts, cleared when the
     * effect selection is cleared (on release, or when the tool closes).
     */
    private val effectApplying = MutableLiveData(false)
    private val notEnoughSpace = MutableLiveData<ConsumableValue<Unit>>()
    private val exportComplete = MutableLiveData<ConsumableValue<Unit>>()
    private val musicEditorRequests = MutableLiveData<ConsumableValue<EditorContent>>()
    /**
     * True when the editor opens a restored session, whose music comes from the session files.
     */
    private var sessionRestored = false
    private var initialTracks: List<EditorArgs.TrackInfo>? = null
    /**
     * The music effects setInitialMusic laid for the launch tracks, as withoutIds gives them.
     */
    private var launchMusic: List<MusicEffect>? = null
    private var launchMusicJob: Job? = null
    /**
     * The current draft setInitialMusic laid the launch tracks for; it stays the same draft after a
     * Save, which only gives it a parent.
     */
    private var launchDraft: Draft? = null

    fun effectApplyingInProgress(): LiveData<Boolean> = effectApplying

    fun notEnoughSpaceEvent(): LiveData<ConsumableValue<Unit>> = notEnoughSpace

    fun exportCompleteEvent(): LiveData<ConsumableValue<Unit>> = exportComplete

    /**
     * Requests to open the music editor on the editor's content; the host screen opens it.
     */
    fun getMusicEditorRequests(): LiveData<ConsumableValue<EditorContent>> = musicEditorRequests

    /**
     * Stores the export parameters and reports the editor's part of the export as complete.
     */
    fun setExportParams(params: ExportTaskParams) {
        startExport(params)
        exportComplete.value = ConsumableValue(Unit)
    }

    /**
     * Entries undo took off the timeline, by the uuid of their effect, for redo.
     */
    private val undoneEntries = HashMap<UUID, TimelineEntry<*>>()

    /**
     * Gives back the effect undo took last: its entry goes back on the timeline where it was.
     */
    fun redo() {
        val drawable = editSession?.redo() ?: return
        undoneEntries.remove(drawable.uuid)?.let { playerManager.applyEffect(drawable.type, it) }
        updateCanUndo()
    }

    fun openMusicEditor() {
        pausePlayback()
        musicEditorRequests.value = ConsumableValue(getEditorContent())
    }

    fun clearEffectSelection() {
        effectApplying.value = false
    }

    /**
     * An effect can be applied while an effect mode is open and no other effect is held, and only
     * when the session storage has room for the videos; otherwise not-enough-space is reported.
     */
    fun canEditEffects(): Boolean {
        if (editSession == null || effectApplying.value == true) {
            return false
        }
        val videos = durationHelper.videos
        if (videos.isNotEmpty() && !isWithinDurationLimit(VideoList(videos))) {
            notEnoughSpace.value = ConsumableValue(Unit)
            return false
        }
        return true
    }

    /**
     * A held effect plays along with the video until it is released.
     */
    fun startEffectEditing() {
        effectApplying.value = true
        startPlayingAlongWithEffect()
    }

    /**
     * Refreshes undo and the applied-effect flags after an effect was started.
     */
    fun finishEffectEditing() {
        updateCanUndo()
        updateAppliedEffectsState()
    }

    fun setInitialEffects(restored: Boolean) {
        sessionRestored = restored
    }

    /**
     * On a fresh start the launch tracks become music effects laid end to end (tracks of 3000 and
     * 2000 ms start at 0 and 3000 ms), once for the same tracks; no tracks lay no music. An opened
     * saved draft lays none: its music comes from its session. The draft they were laid for, saved
     * since, takes them again (after a Discard). setupEditor lays them after its restore.
     */
    fun setInitialMusic(tracks: List<EditorArgs.TrackInfo>) {
        if (sessionRestored || tracks == initialTracks || isDraftOpened() && launchDraft?.isSameDraft(draftManager.currentFlow.value) != true) {
            return
        }
        initialTracks = tracks
        launchDraft = draftManager.currentFlow.value
        launchMusicJob = viewModelScope.launch(start = CoroutineStart.LAZY) {
            var startOnEditorMs = 0L
            val musicEffects = tracks.map {
                buildEditorMusicEffect(
                    it.trackData,
                    startOnTimelineMs = startOnEditorMs,
                    durationMs = it.durationMs,
                    offsetMs = it.startOffsetMs
                ).also { effect -> startOnEditorMs += effect.effectDurationMs }
            }
            launchMusic = withoutIds(musicEffects)
            setMusicEffects(musicEffects)
            serializeMusicEffects(musicEffects)
        }
    }
}
