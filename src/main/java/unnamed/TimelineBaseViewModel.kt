/*
 * Provides a base view model for a timeline editor that drives a video player, builds the effect
 * list with selection state, and loads thumbnails. Player callbacks arrive through the overridden
 * interface methods and update LiveData that the UI observes, while UI calls go the other way, to
 * the player manager. Changes to the effect list or the position call notifyChanged, which queues
 * a signal on a one-slot channel; a collector then recomputes whether adding an effect is allowed
 * from currentMessage. Seeks go through a second channel and are dropped when too close to the
 * last one. initializePlayer must run before playback or seeking.
 */
package unnamed

import android.content.ContentResolver
import android.graphics.Bitmap
import android.os.Build
import android.os.ParcelFileDescriptor
import android.os.ParcelUuid
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.util.Size
import android.view.SurfaceHolder
import androidx.annotation.CallSuper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.fenriro.android.sdk.ve.timeline.widget.timeline.TimelineVideoView
import java.util.SortedSet
import kotlin.math.abs
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

abstract class TimelineBaseViewModel<T : TimelineItem>(
    private val contentResolver: ContentResolver,
    private val playerManager: com.fenriro.sdk.ve.player.PlayerController,
    private val maskRenderFactory: ExportProfile,
    private val effectsRepository: Timeline2,
    private val sessionHelper: ExportStorage,
    private val mediaSizeResolver: com.fenriro.sdk.core.FrameSizeProvider,
    private val vibrator: Vibrator,
    private val timelineDurationFormatter: DurationFormatter2
) : com.fenriro.sdk.veui.ui.BaseViewModel(), com.fenriro.sdk.ve.player.RendererListener, com.fenriro.sdk.ve.player.PlayerListener {

    /**
     * Holds at most one pending signal; requestUpdate uses offer, which fails when the slot is
     * full, so a burst of changes collapses into one recomputation.
     */
    protected val updates = Channel<Unit>(1)
    private val playingLive = MutableLiveData(false)
    /**
     * Resolved on first access with no locking, so it should be read from one thread.
     */
    val videoSize: Size by lazy(LazyThreadSafetyMode.NONE) { mediaSizeResolver.getVideoSize() }
    private var durationMs = 0
    private val currentPositionLive = MutableLiveData(0)
    private val playerListener = com.fenriro.sdk.ve.player.PlayerListenerHandler(this)
    private var thumbLoader: com.fenriro.sdk.ve.player.Thumbnails? = null
    /**
     * With replay 0, an emit made while nobody collects thumbRequestFlow is dropped, and the extra
     * slot lets one request wait for a slow collector.
     */
    private val thumbRequests = MutableSharedFlow<ThumbRequest<Bitmap>>(replay = 0, extraBufferCapacity = 1)
    private val thumbMetaLive = MutableLiveData<ConsumableValue<com.fenriro.sdk.ve.player.Thumbnails.Meta>>()
    private val effectListLive = MutableLiveData(emptyList<T>())
    private val selectedEffectLive = MutableLiveData<T?>(null)
    private val editorMessagesLive = MutableLiveData<ConsumableValue<EditorMessage>>()
    private val addEffectActionAvailableLive = MutableLiveData(false)

    /**
     * Capacity 1, so a send from setVideoPosition suspends its own coroutine until the collector
     * has taken the previous position.
     */
    private val positionRequests = Channel<Int>(1)

    protected val editorMessages: MutableLiveData<ConsumableValue<EditorMessage>>
        get() = editorMessagesLive

    init {
        // flowOn only moves the upstream channel receive; the collect block runs in
        // viewModelScope's own context.
        viewModelScope.launch {
            // Last position actually sought; used to skip seeks closer than SEEK_REQUEST_DIFF_MS.
            var lastPosition = -1
            positionRequests
                .receiveAsFlow()
                .flowOn(Dispatchers.Default)
                .collect {
                    requestSeek: Int,
                    ->
                    notifyChanged()
                    // Seek only when the requested position moved far enough from the last seek
                    if (abs(requestSeek - lastPosition) >= SEEK_REQUEST_DIFF_MS) {
                        playerController.seekTo(requestSeek, true, false)
                        lastPosition = requestSeek
                        currentPosition.postValue(requestSeek)
                    }
                }
        }
        viewModelScope.launch {
            updates
                .receiveAsFlow()
                .flowOn(Dispatchers.Default)
                .collectLatest {
                    // Adding an effect is available exactly when no blocking message exists.
                    addEffectActionAvailableLive.postValue(currentMessage() == null)
                }
        }
    }

    @CallSuper
    open fun notifyChanged() {
        // Overrides must call super so that the add-effect availability is still recomputed.
        requestUpdate()
    }

    /** Returns a message to show before adding an effect, or null if adding an effect is available. */
    abstract fun currentMessage(): EditorMessage?

    @CallSuper
    open fun initializePlayer() {
        // The three calls run in this order; if a PlayerException is thrown, it is logged and
        // swallowed, and the later steps are skipped.
        try {
            playerManager.initialize(this, maskRenderFactory, shouldRenderToSurface())
            playerManager.setVolume(effectsRepository.volume)
            applyTimeline(effectsRepository.timeline, effectsRepository.items)
        } catch (e: com.fenriro.sdk.ve.player.PlayerException) {
            Log.w(TAG, "Player initialization", e)
        }
    }

    fun attachPreviewSurface(surfaceHolder: SurfaceHolder) {
        playerManager.attachSurface(surfaceHolder)
    }

    fun detachPreviewSurface(surfaceHolder: SurfaceHolder) {
        playerManager.attachPreviewSurface(surfaceHolder)
    }

    fun releaseResources() {
        playerManager.release()
        clearSelection()
    }

    private fun applyTimeline(timeline: Timeline, musicEffects: List<com.fenriro.sdk.ve.player.MusicEffect>) {
        // Visual effects are applied before speed effects, each under its own info type, and music
        // is applied after both.
        for (effect in timeline.visualStack + timeline.speedStack) {
            playerController.applyEffect(effect.effect.type, effect)
        }
        setMusicEffectsInternal(musicEffects)
    }

    protected open fun setMusicEffectsInternal(musicEffects: List<com.fenriro.sdk.ve.player.MusicEffect>) {
        playerManager.setMusicEffects(musicEffects)
    }

    override fun onCleared() {
        // Only the thumbnail loader is stopped here; releasing the player is left to
        // releaseResources.
        super.onCleared()
        stopThumbLoader()
    }

    override fun onStart() {}

    override fun onStop() {}

    override fun onDurationChanged(duration: Int) {}

    override fun onStateChanged(effects: Timeline) {
        // Whatever timeline the player reports is stored back into the editor repository.
        effectsRepository.timeline = effects
    }

    override fun onEvent(event: com.fenriro.sdk.ve.player.PlayerEventData.Event) {
        val meta = event as? com.fenriro.sdk.ve.player.Thumbnails.Meta ?: return
        // The meta's microseconds as whole milliseconds, which setPlaying and onPosition compare
        // positions against to detect the end.
        durationMs = TimeUtil.millisToWholeSeconds(meta.duration)
        thumbMetaLive.value = ConsumableValue(meta)
        notifyChanged()
    }

    override fun onVolume(position: Int) {}

    override fun onBitmap(indexedValue: ThumbRequest<Bitmap>) {
        // Emitted on Main because emit can suspend; see thumbRequests for when a request is lost.
        viewModelScope.launch(Dispatchers.Main) {
            thumbRequests.emit(indexedValue)
        }
    }

    override fun onFrame(bitmap: Bitmap?, textureId: Int) { }

    override fun onError(error: Throwable) {
        logError(error, "Thumbnails")
    }

    fun setVideoRecords(videoRecordList: List<VideoRecord>) {
        playerManager.setVideoRecords(videoRecordList)
    }

    fun loadThumbs(thumbParams: TimelineVideoView.ThumbParams, videos: List<VideoRecord>) {
        // Interrupts any earlier loader first, so only one loader feeds playerListener at a time.
        stopThumbLoader()

        val thumbParam = com.fenriro.sdk.ve.player.Thumbnails.Params(
            thumbParams.imageWidth,
            thumbParams.imageHeight,
            thumbParams.imagesCountPerScreen,
            REQ_THUMB_TIME
        )

        val fds = mutableListOf<ParcelFileDescriptor>()
        // Clips whose descriptor comes back null are skipped, so fds can be shorter than videos
        // and lose index alignment with them.
        for (clip in videos) {
            val pfd = contentResolver.openFileDescriptor(clip.fileUri, "r")
            if (pfd != null) {
                fds.add(pfd)
            }
        }
        thumbLoader = com.fenriro.sdk.ve.player.Thumbnails(playerListener, fds, thumbParam)
        thumbLoader?.start()
    }

    private fun stopThumbLoader() {
        thumbLoader?.interrupt()
        thumbLoader = null
    }

    /**
     * forceSeek is not read; the seek decision rests only on the distance check in the init
     * collector.
     */
    fun setVideoPosition(position: Int, paused: Boolean, forceSeek: Boolean) {
        setPlaying(!paused)
        viewModelScope.launch(Dispatchers.Default) {
            positionRequests.send(position)
        }
    }

    /**
     * Falls back to a new Viewport built from videoSize when the player manager returns null.
     */
    fun renderer(): com.fenriro.sdk.core.gl.Viewport = playerManager.getGlRenderer() ?: com.fenriro.sdk.core.gl.Viewport(videoSize.width, videoSize.height)

    fun setPlaying(playing: Boolean) {
        // Repeating the current state is a no-op, so the player gets no duplicate start or pause
        // calls.
        if (this.playingLive.value == playing) {
            return
        }
        this.playingLive.value = playing
        if (playing) {
            // Starting playback always drops the selection.
            clearSelection()
            // A missing position counts as 0; at or past the duration a different player call is
            // made than when resuming mid-clip.
            if ((currentPositionLive.value ?: 0) >= durationMs) {
                playerManager.resetPlayback()
            } else {
                playerManager.setMuted(false)
            }
        } else {
            playerManager.flushRendering()
        }
    }

    protected open fun shouldRenderToSurface(): Boolean = false

    open fun supportsTrimming(): Boolean = false

    protected fun refreshPosition() {
        // MutableLiveData notifies observers on every set, even with an equal value, so this
        // re-emits the position.
        currentPositionLive.value = currentPositionLive.value
    }

    @CallSuper
    open fun stopPlayback() {
        setPlaying(false)
    }

    /**
     * Updates the current position and stops playback once the end is reached.
     */
    @CallSuper
    override fun onPosition(position: Int) {
        currentPositionLive.value = position
        // Reaching or passing the duration pauses playback through setPlaying, which also updates
        // playingLive.
        if (position >= durationMs) {
            setPlaying(false)
        }
        // Calls requestUpdate directly, so subclass overrides of notifyChanged are not run for
        // position ticks.
        requestUpdate()
    }

    protected fun vibrate(duration: Long) {
        // A zero duration, or a device without a vibrator, produces no vibration.
        if (duration == 0L) {
            return
        }
        if (!vibrator.hasVibrator()) {
            return
        }
        // Android Q and later get a one-shot VibrationEffect at default amplitude; older versions
        // use the deprecated duration overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val effect = VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE)
            vibrator.vibrate(effect)
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(duration)
        }
    }

    @CallSuper
    open fun selectEffect(effect: T) {
        setPlaying(false)
        selectedEffectLive.value = effect
    }

    fun toggleSelection(effect: T?) {
        setPlaying(false)
        // Null, or the already selected effect, clears the selection; any other effect becomes
        // selected.
        if (effect != null && currentEffect != effect) {
            selectEffect(effect)
        } else {
            clearSelection()
        }
    }

    protected fun deleteEffectFile(effect: TimelineItem) {
        val effectId = effect.uuid.toString()
        // Looks for a file in the session directory named after the effect's UUID, ignoring the
        // extension; a null listing or no match returns without deleting, and only the first match
        // is removed.
        val file = sessionHelper.directory.listFiles()?.find { it.nameWithoutExtension == effectId } ?: return
        file.delete()
    }

    private fun clearSelection() {
        selectedEffectLive.value = null
    }

    @CallSuper
    open fun removeSelected() {
        // Does nothing when no effect is selected.
        val effect = currentEffect ?: return
        removeEffect(effect)
        clearSelection()
    }

    protected fun findEffect(uuid: ParcelUuid): T? {
        return effects.firstOrNull { it.uuid == uuid }
    }

    fun removeEffect(effect: T) {
        // Deletes the backing file only when canRemove allows it, then drops every entry sharing
        // the UUID.
        val currentEffects = effects
        if (canRemove(effect)) {
            deleteEffectFile(effect)
        }
        setEffectListInternal(currentEffects.filter { it.uuid != effect.uuid })
    }

    @CallSuper
    open fun replaceEffect(effect: T): Boolean {
        var found = false
        // Swaps in the new instance at the same index; found records whether any UUID matched.
        val targetList = effects.map {
            if (it.uuid == effect.uuid) {
                found = true
                effect
            } else {
                it
            }
        }
        // Runs even when nothing matched, so observers are notified anyway.
        setEffectListInternal(targetList)
        // Re-selects so the selection holds the new instance; selectEffect also pauses playback.
        if (currentEffect?.uuid == effect.uuid) {
            selectEffect(effect)
        }
        refreshPosition()
        return found
    }

    /** Returns true if the effect's file should be deleted when the effect is removed. */
    abstract fun canRemove(effect: T): Boolean

    fun togglePlaying() {
        // Returns early if the playing value is null.
        val playing = playingLive.value ?: return
        setPlaying(!playing)
    }

    private fun requestUpdate() {
        updates.trySend(Unit)
    }

    fun showCurrentMessage(): Boolean {
        val message = currentMessage()

        // Returns true only when adding may proceed; otherwise it publishes the message as a
        // one-shot event and returns false.
        return if (message != null) {
            editorMessagesLive.value = ConsumableValue(message)
            false
        } else {
            true
        }
    }

    abstract fun trackCount(): Int

    val thumbRequestFlow: SharedFlow<ThumbRequest<Bitmap>>
        get() = thumbRequests

    val playing: LiveData<Boolean>
        get() = playingLive

    protected val playerController: com.fenriro.sdk.ve.player.PlayerController
        get() = playerManager

    val currentPosition: MutableLiveData<Int>
        get() = currentPositionLive

    val effects: List<T>
        get() = effectList.value ?: emptyList()

    protected fun setEffectListInternal(effects: List<T>, removeAudio: Boolean = false) {
        val excess = computeExcessLines(effects, removeAudio)
        // With the default ExcessLines(0, 0) the list is stored unchanged; if a subclass reports,
        // for example, top 2 and bottom 1, the total is 3 and trimEffects receives top 2.
        effectListLive.value = if (excess.total > 0) trimEffects(excess.top, effects) else effects
        notifyChanged()
        refreshPosition()
    }

    protected open fun computeExcessLines(effects: List<T>, removeAudio: Boolean) = ExcessLines(0, 0)

    protected abstract fun trimEffects(top: Int, effectList: List<T>): List<T>

    val addEffectActionAvailable: LiveData<Boolean>
        get() = Transformations.distinctUntilChanged(addEffectActionAvailableLive)

    protected fun occupiedTracks(currentMusicEffects: List<T>, delta: Long, duration: Long): SortedSet<Int> {
        // Treats an effect as overlapping when effect.startTime minus duration is at most delta
        // and delta is at most its end; the result is the set of track indices with no such
        // effect. Example: an effect at 5000 lasting 2000, with delta 4000 and duration 1500,
        // gives 3500 ≤ 4000 ≤ 7000, so its track is left out.
        return currentMusicEffects.filter { effect ->
            val start = effect.startOnTimelineMs - duration
            delta <= effect.startOnTimelineMs + effect.effectDurationMs && start <= delta
        }.map { it.timelineIndex }.toSet().let {
            ((0 until trackCount()).toSet() - it).toSortedSet()
        }
    }

    protected fun timeUntilNextEffect(trackIndex: Int, delta: Long, duration: Long): Long {
        // Skips the selected effect so it does not limit its own space; the result is capped at
        // duration. Example: delta 2000, next start 3500, duration 5000 gives 1500, and an empty
        // track gives 5000.
        return effects
            .filter { it.uuid != selectedEffectData.value?.uuid && it.timelineIndex == trackIndex && it.startOnTimelineMs >= delta }
            .minByOrNull { it.startOnTimelineMs }
            ?.let { min(it.startOnTimelineMs - delta, duration) } ?: duration
    }

    protected open fun findTrackWithLatestEnd(currentMusicEffects: List<T>, delta: Long, duration: Long): Int? {
        // Pairs each free track with the earliest start after delta on it, or Long.MAX_VALUE when
        // none, so a track that is empty ahead of delta wins.
        val availableRights = occupiedTracks(currentMusicEffects, delta, duration).map {
            it to (
                currentMusicEffects
                    .filter { eff -> eff.timelineIndex == it && eff.startOnTimelineMs > delta }
                    .minByOrNull { eff -> eff.startOnTimelineMs }?.startOnTimelineMs ?: Long.MAX_VALUE
                )
        }
        // Returns null when no track is free; on ties the lowest index wins, because the set is
        // sorted and maxByOrNull keeps the first maximum.
        return availableRights.maxByOrNull { it.second }?.first
    }

    val selectedEffectData: LiveData<T?>
        get() = selectedEffectLive

    protected val timelineEditor: Timeline2
        get() = effectsRepository

    protected val currentEffect: T?
        get() = selectedEffectLive.value

    val timelineDurationFormatterValue: DurationFormatter2
        get() = timelineDurationFormatter

    val thumbMeta: LiveData<ConsumableValue<com.fenriro.sdk.ve.player.Thumbnails.Meta>>
        get() = thumbMetaLive

    val editorMessageEvents: LiveData<ConsumableValue<EditorMessage>>
        get() = editorMessagesLive

    protected val durationMsValue: Int
        get() = durationMs

    val effectList: LiveData<List<T>>
        get() = effectListLive

    protected val sessionHelperstorage: ExportStorage
        get() = sessionHelper

    protected fun logError(throwable: Throwable, text: String) {
        Log.e(TAG, text, throwable)
    }

    /**
     * top is passed to trimEffects, and a positive total decides whether any trimming happens.
     */
    protected data class ExcessLines(val top: Int, val bottom: Int) {
        val total = top + bottom
    }

    companion object {
        private const val SEEK_REQUEST_DIFF_MS = 33
        private const val REQ_THUMB_TIME = 10_000L
        private const val TAG = "TimelineBaseViewModel"
    }
}
