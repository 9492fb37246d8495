/*
 * Keeps the text, sticker and interaction effects for the editor timeline. It restores them from
 * the session file when prepared, lets the UI add, move, update and remove them through the base
 * class's submitted list, and writes them back on save. The `savedEffects` field holds the snapshot
 * that was restored; it is used to detect changes and to decide what may be removed.
 * `timelineCount` tracks the number of timeline rows: it grows when no free row is found or when a
 * suggested effect shifts the rows, and it shrinks on removal. `effectType` must be assigned
 * before `initializePlayer`, `findTrackWithLatestEnd` or `selectEffect` run, because all of them read it.
 */
package unnamed

import android.content.ContentResolver
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelUuid
import android.os.Vibrator
import android.util.Log
import android.util.Size
import androidx.core.net.toFile
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.util.UUID
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.max
import unnamed.TimelineOverlay.StickerOverlay
import unnamed.TimelineOverlay.TextOverlay

class ObjectEffectEditorViewModel constructor(
    playerManager: com.fenriro.sdk.ve.player.PlayerController,
    maskRenderFactory: ExportProfile,
    effectsRepository: Timeline2,
    mediaSizeResolver: com.fenriro.sdk.core.FrameSizeProvider,
    vibrator: Vibrator,
    timelineDurationFormatter: DurationFormatter2,
    private val sessionHelper: ExportStorage,
    editorConfig: EditorConfig,
    private val actionsProvider: EditorToolProvider,
    val objectEditorConfig: ObjectEditorConfig,
    private val stickerLoader: StickerLoader,
    contentResolver: ContentResolver,
    val confirmationDialogProvider: AlertDialogHost
) : TimelineBaseViewModel<ObjectEffect>(
    contentResolver = contentResolver,
    playerManager = playerManager,
    maskRenderFactory = maskRenderFactory,
    effectsRepository = effectsRepository,
    sessionHelper = sessionHelper,
    mediaSizeResolver = mediaSizeResolver,
    vibrator = vibrator,
    timelineDurationFormatter = timelineDurationFormatter
) {

    /**
     * Snapshot of the effects loaded from the session, holding all types rather than only
     * `effectType`. Only `restoreEffects` replaces it, and `hasEffectChanges`, `canRemove`
     * and `saveEffectsAsync` compare the live list against it.
     */
    internal var savedEffects: List<ObjectEffect> = listOf()
    var previewSize: Size = Size(0, 0)
    /**
     * Row count exposed as `trackCount()`. It starts at the configured initial count and never
     * drops below it through `restoreEffects`.
     */
    private var timelineCount = objectEditorConfig.objectInitialTimelineCount

    fun addEffect(effect: ObjectEffect) {
        setEffectListInternal(effects + effect)
    }

    /** Adds the text from the text editor; an edited text takes the place of the one with its id. */
    fun addTextEffect(effect: ObjectEffect.TextEffect) {
        if (findEffect(effect.uuid) == null) addEffect(effect) else updateEffect(effect)
    }

    lateinit var effectType: Class<out ObjectEffect>

    private fun filterEffectsByType(
        list: List<ObjectEffect>,
        effectType: Class<out ObjectEffect>
    ): List<ObjectEffect> {
        // Matches on the exact runtime class, so a subclass of `effectType` is filtered out.
        return if (objectEditorConfig.showObjectEffectsTogether) list else list.filterTo(ArrayList()) { it.javaClass == effectType }
    }

    private fun markHiResLoaded(id: ParcelUuid) {
        // Only stickers carry the hi-res flag. If the id no longer matches a sticker, for example
        // because it was deleted while loading, nothing happens.
        val sticker = findEffect(id) as? ObjectEffect.StickerEffect ?: return
        updateEffect(sticker.copy(isHiRes = true))
    }

    private fun loadHiResGif(id: ParcelUuid, gifUri: Uri, hiResUrl: String?) {
        // The load runs on IO. Only `ResolutionException` is caught and logged, and in that case
        // the sticker keeps `isHiRes = false`.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                stickerLoader.loadStickerFile(gifUri.toFile(), hiResUrl ?: return@launch)
                // The flag is set on the main thread so that the effect list is always updated
                // there.
                withContext(Dispatchers.Main) { markHiResLoaded(id) }
            } catch (e: ResolutionException) {
                Log.w("ObjectEffectEditorViewModel", e)
            }
        }
    }

    private suspend fun restoreEffects() = withContext(Dispatchers.IO) {
        val sessionFile = sessionHelper.requireFile()
        // Session objects that are neither text nor sticker overlays are dropped. Restored
        // stickers are marked hi-res at once, and text effects get their bitmap reloaded from the
        // stored uri.
        val sessionEffects = FileSessionStore.getEffects(sessionFile).mapNotNull { obj ->
            when (obj) {
                is TextOverlay -> ObjectEffect.TextEffect(
                    obj.uuid,
                    obj.getStart(),
                    obj.getDuration(),
                    obj.timelineIndex,
                    obj.coordinatesParams,
                    obj.appearanceParams,
                    sessionHelper.loadBitmap(obj.bitmapUri)
                )
                is StickerOverlay -> ObjectEffect.StickerEffect(
                    obj.uuid,
                    obj.getStart(),
                    obj.getDuration(),
                    obj.timelineIndex,
                    obj.coordinatesParams,
                    obj.uri,
                    isHiRes = true,
                    title = obj.title
                )
                else -> null
            }
        }

        // The row count depends only on effects of the current type. With an initial count of 3
        // and a highest restored index of 5, the result is max(3, 6) = 6. With no such effects it
        // is max(3, 0) = 3.
        val restoredEffects = filterEffectsByType(sessionEffects, effectType)
        timelineCount = max(
            objectEditorConfig.objectInitialTimelineCount,
            (restoredEffects.maxByOrNull { it.timelineIndex }?.timelineIndex ?: -1) + 1
        )

        // The snapshot and the submitted list are set together on the main thread, so
        // `hasEffectChanges` starts out false.
        withContext(Dispatchers.Main) {
            savedEffects = sessionEffects.toList()
            setEffectListInternal(sessionEffects)
        }
    }

    private suspend fun serializeEffects() = withContext(Dispatchers.IO) {
        val sessionFile = sessionHelper.requireFile()
        // Maps the whole live list, all types included, and stores it in the session file.
        val resolvedEffects = SessionEffectMapper.toSessionEffects(effects, sessionHelper)
        FileSessionStore.setTextAndGifEffects(
            sessionFile,
            resolvedEffects
        )
    }

    override fun currentMessage(): EditorMessage? {
            val currentPositionMs = currentPosition.value ?: 0
            val remainingMs = durationMsValue - currentPositionMs
            // Example: total 10000 ms, position 9500 ms and a minimum of 1000 ms leave 500 ms, so
            // the message is `EffectMaxDurationLimit`.
            return if (remainingMs < objectEditorConfig.objectEffectMinDurationMs) {
                EditorMessage.EffectMaxDurationLimit
            } else {
                null
            }
    }

    fun hasEffectChanges(): Boolean {
        val current = effects
        // Compares by reference and in order. Any `copy()` made by an update counts as a change,
        // even when the contents are equal.
        return current.size != savedEffects.size || current.zip(savedEffects).any { (now, was) -> now !== was }
    }

    fun buildEffectItems(effectType: Class<out ObjectEffect>): List<ActionItem> {
        return actionsProvider.provideTools(effectType).map { ActionItem(it, true) }
    }

    fun getEffectsLiveData(effectType: Class<out ObjectEffect>): LiveData<List<ObjectEffect>> {
        // Each call builds a new derived LiveData bound to the given type, independent of the
        // `effectType` field.
        return Transformations.map(effectList) { sourceList -> filterEffectsByType(sourceList, effectType) }
    }

    val maxEffects: Int
        get() = objectEditorConfig.objectMaxVisibleTimelineCount

    val maxDuration: Long
        get() = objectEditorConfig.objectEffectMinDurationMs

    override fun trackCount(): Int = timelineCount

    /**
     * Always adds a row. Only for a suggested effect does every effect move down one row, so
     * indices 0 and 1 become 1 and 2 and row 0 is freed.
     */
    fun shiftEffectIndices(isSuggestedEffect: Boolean) {
        timelineCount += 1
        if (isSuggestedEffect) {
            setEffectListInternal(
                effects.map {
                    when (it) {
                        is ObjectEffect.TextEffect -> it.copy(timelineIndex = it.timelineIndex + 1)
                        is ObjectEffect.StickerEffect -> it.copy(timelineIndex = it.timelineIndex + 1)
                        is ObjectEffect.InteractionEffect -> it.copy(timelineIndex = it.timelineIndex + 1)
                    }
                }
            )
        }
    }

    fun addDefaultEffect() {
        vibrate(objectEditorConfig.objectEditorVibrateActionDurationMs)
    }

    fun addStickerEffect(params: StickerEffectCreationParams) {
        // The effect starts at the playhead, or at 0 when no position has been reported yet.
        val startTimeMs = currentPosition.value?.toLong() ?: 0L
        val timelineIndex = findTrackWithLatestEnd(
            effects,
            startTimeMs,
            objectEditorConfig.objectEffectDefaultDuration
        ) ?: return

        val coordinates = CoordinatesFactory.create(
            width = params.width,
            height = params.height,
            size = videoSize
        )

        val uuid = ParcelUuid(UUID.randomUUID())
        // The file is named after the uuid. If `writeFile` returns null, the sticker is not added
        // and no hi-res load starts.
        val uri = sessionHelper.writeFile(uuid.toString(), params.stickerBuffer) ?: return

        addEffect(
            ObjectEffect.StickerEffect(
                uuid,
                startTimeMs,
                objectEditorConfig.objectEffectDefaultDuration,
                timelineIndex,
                coordinates,
                uri,
                isHiRes = false,
                title = params.title
            )
        )

        // The sticker is added as low-res first, and `markHiResLoaded` flips the flag once the
        // download completes.
        loadHiResGif(uuid, uri, params.hiResUrl)
    }

    fun addBitmapEffect(bitmap: Bitmap, appearanceParams: AppearanceParams) {
        val startTimeMs = currentPosition.value?.toLong() ?: 0L
        val timelineIndex = findTrackWithLatestEnd(
            effects,
            startTimeMs,
            objectEditorConfig.objectEffectDefaultDuration
        ) ?: return
        val size = videoSize
        val coordinatesParams = CoordinatesFactory.create(
            width = bitmap.width,
            height = bitmap.height,
            size = size
        )
        // A text effect is stored as the rendered bitmap plus its appearance parameters.
        addEffect(
            ObjectEffect.TextEffect(
                uuid = ParcelUuid(UUID.randomUUID()),
                startOnTimelineMs = startTimeMs,
                effectDurationMs = objectEditorConfig.objectEffectDefaultDuration,
                timelineIndex = timelineIndex,
                coordinatesParams = coordinatesParams,
                appearanceParams = appearanceParams,
                bitmap = bitmap
            )
        )
    }

    fun saveEffectsAsync() {
        // The calling thread waits until the session file is written and the removed restored
        // effects have been persisted.
        runBlocking {
            serializeEffects()
            // Effects that were restored from the session but are no longer present
            savedEffects.filter { saved -> effects.none { it.uuid == saved.uuid } }.forEach { effect ->
                deleteEffectFile(effect)
            }
        }
    }

    fun selectInitialEffect(initialSelectedEffectUuid: ParcelUuid) {
        // Emits only once the effect list is non-empty and the player's thumbnails meta exists,
        // whichever of the two arrives last.
        val waiter = MediatorLiveData<ConsumableValue<Unit>>().apply {
            var loadedEffects = emptyList<ObjectEffect>()
            var thumbsMeta: com.fenriro.sdk.ve.player.Thumbnails.Meta? = null

            fun update() {
                if (loadedEffects.isNotEmpty() && thumbsMeta != null) {
                    value = ConsumableValue(Unit)
                }
            }

            addSource(effectList) {
                loadedEffects = it
                update()
            }
            addSource(thumbMeta) {
                thumbsMeta = it.content
                update()
            }
        }
        // The observer removes itself on its first value, so the selection below runs once.
        waiter.observeForever(object : Observer<ConsumableValue<Unit>> {
            override fun onChanged(t: ConsumableValue<Unit>) {
                waiter.removeObserver(this)
                // If no effect has the given uuid, nothing happens. Otherwise the effect is
                // selected and the player is moved, paused, to its start time.
                effects.find { it.uuid == initialSelectedEffectUuid }?.let {
                    selectEffect(it)
                    setVideoPosition(it.startOnTimelineMs.toInt(), true, false)
                }
            }
        })
    }

    override fun initializePlayer() {
        super.initializePlayer()
        // The restore switches to IO internally, so launching it from the main context is enough.
        viewModelScope.launch(EmptyCoroutineContext) { restoreEffects() }
    }

    override fun selectEffect(effect: ObjectEffect) {
        // Unless the effects are shown together, effects of other classes are ignored here.
        if (objectEditorConfig.showObjectEffectsTogether || effectType == effect.javaClass) {
            super.selectEffect(effect)
        }
    }

    override fun canRemove(effect: ObjectEffect): Boolean {
        // Effects from the restored snapshot are refused; only effects added in this session pass
        // the check.
        return !savedEffects.contains(effect)
    }

    fun updateEffect(effect: ObjectEffect): Boolean {
        if (effect is ObjectEffect.TextEffect) {
            // The text bitmap is exported under the effect's uuid before the list entry is
            // replaced.
            sessionHelper.exportBitmap(effect.uuid, effect.bitmap, true)
        }
        return super.replaceEffect(effect)
    }

    fun updateEffectCoordinates(
        effect: ObjectEffect,
        coordinatesParams: ObjectCoordinatesParams
    ) {
        updateEffect(
            when (effect) {
                is ObjectEffect.TextEffect -> effect.copy(coordinatesParams = coordinatesParams)
                is ObjectEffect.StickerEffect -> effect.copy(coordinatesParams = coordinatesParams)
                else -> return
            }
        )
    }

    override fun findTrackWithLatestEnd(
        currentMusicEffects: List<ObjectEffect>,
        delta: Long,
        duration: Long
    ): Int? {
        // The base search sees only effects of the current type.
        return super.findTrackWithLatestEnd(
            filterEffectsByType(currentMusicEffects, effectType),
            delta,
            duration
        ) ?: run {
            // When no free row exists, a new last row is appended. For example, a count of 3
            // becomes 4 and the method returns index 3.
            timelineCount += 1
            trackCount() - 1
        }
    }

    override fun trimEffects(shiftValue: Int, effects: List<ObjectEffect>): List<ObjectEffect> {
        return effects.map {
            // A positive shift moves effects toward row 0.
            val timelineIndex = it.timelineIndex - shiftValue
            when (it) {
                is ObjectEffect.TextEffect -> it.copy(timelineIndex = timelineIndex)
                is ObjectEffect.StickerEffect -> it.copy(timelineIndex = timelineIndex)
                is ObjectEffect.InteractionEffect -> it.copy(timelineIndex = timelineIndex)
            }
        }
    }

    override fun computeExcessLines(
        effects: List<ObjectEffect>,
        shouldShiftAllPreviousEffects: Boolean
    ): ExcessLines {
        // At or below the initial row count nothing is removed: the range is (0, 0) and the count
        // stays the same.
        val range = if (trackCount() <= objectEditorConfig.objectInitialTimelineCount) {
            ExcessLines(0, 0)
        } else {
            val idx = effects
                .map { it.timelineIndex }.sortedDescending() // highest first, so the last is the lowest
            // The start comes from the last index in the list, one lower when earlier effects
            // shift too, and never below 0. Example: count 5 and indices [2] with shifting give
            // start = 1 and end = 5 - 2 - 1 = 2.
            val start = max(
                0,
                (idx.lastOrNull() ?: 0).let {
                    if (shouldShiftAllPreviousEffects) {
                        it - 1
                    } else {
                        it
                    }
                }
            )
            // With an empty list and an initial count of 3, end = 5 - 2 - 1 = 2.
            val end = trackCount() - (idx.firstOrNull() ?: (objectEditorConfig.objectInitialTimelineCount - 1)) - 1
            ExcessLines(start, end)
        }
        // The row count shrinks by `range.top`, not by the width of the range.
        timelineCount -= range.top
        return range
    }
}
