/*
 * Keeps the ordered list of video ranges shown on a trimming timeline, drives a video player and a
 * looping audio track in step with it, and produces the final list of video records. After
 * initialize the screen is in PLAYBACK state. Choosing a range with setVideoRecordRangeToTrim and
 * then calling toggleRecordState enters RECORD state, where a working copy (newTrimRange) is
 * edited through applyRangeChange and then kept by saveTrimRange or dropped by applyTrimRange. In
 * PLAYBACK, confirmTrim validates the total duration and either returns the records at once or
 * runs TrimThread in the background. videoRanges is shared by all of these steps, is saved after
 * every change by scheduleSerialization, and every outcome reaches the UI through LiveData.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.util.Range
import android.util.Size
import android.view.SurfaceHolder
import androidx.core.net.toFile
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.ve.player.ConsumerHandler
import com.fenriro.sdk.ve.player.PlaybackCallback
import com.fenriro.sdk.ve.player.PlayerErrors
import com.fenriro.sdk.ve.player.PlayerEventData
import com.fenriro.sdk.ve.player.PlayerListener
import com.fenriro.sdk.ve.player.PlayerListenerHandler
import com.fenriro.sdk.ve.player.Thumbnails
import com.fenriro.sdk.ve.player.TrimPlayerHandler
import com.fenriro.sdk.ve.player.TrimPlayerThread
import com.fenriro.sdk.veui.ui.BaseViewModel
import com.fenriro.sdk.veui.ui.CellAdapter.CellItem
import com.fenriro.sdk.veui.ui.PlaybackState
import com.fenriro.sdk.veui.ui.widget.TrimmerView
import java.io.File
import java.lang.ref.WeakReference
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.min

/**
 * The instance passes itself to the objects built in playerListener and playerCallback, and the
 * overrides onPlaybackState, onEvent, onBitmap and onPosition below handle what they report; the
 * playback and thumbnail logic therefore runs on those callbacks as well as on calls from the UI.
 */
class VideoTrimmerViewModel(
    private val context: Context,
    private val editorSessionHelper: ExportStorage,
    private val draftManager: ItemRepository,
    private val editorConfig: EditorConfig,
    private val mediaSizeResolver: com.fenriro.sdk.core.FrameSizeProvider,
    private val mediaResolutionProvider: com.fenriro.sdk.core.TextureSet,
    private val galleryDurationFormatter: DurationFormatter2,
    private val trimmerDurationFormatter: DurationFormatter2,
    private val mediaContentProvider: HostedComponent<List<Uri>, Fragment>,
    private val audioPlayer: AudioPlayer,
    private val videoValidator: ContextFactory,
    private val confirmationDialogProvider: AlertDialogHost,
) : BaseViewModel(), PlayerListener, PlaybackCallback {

    /**
     * Rule of trimming: min/max duration of video
     */
    private val trimRule: TrimRule = TrimRule(
        editorConfig.maxTotalVideoDurationMs,
        editorConfig.minTotalVideoDurationMs,
        editorConfig.trimmerMinSourceVideoDurationMs,
    )

    /**
     * Set only at the end of initialize; needsInitialization reads it so the screen can tell a new
     * view model from one kept across recreation.
     */
    private var initialized: Boolean = false

    /**
     * The single running trim job; cancelTrimming interrupts it and clears it before another one
     * starts.
     */
    private var trimThread: TrimThread? = null

    private val playerListener = PlayerListenerHandler(this)

    private var currentSource: TrackData? = null

    /**
     * The last serialization coroutine; scheduleSerialization cancels it so only the newest
     * snapshot of the ranges is written.
     */
    private var loadJob: Job? = null
    /**
     * The running thumbnail loader; stopThumbsTask interrupts it before a new one starts, so at
     * most one loads at a time.
     */
    private var thumbsTask: Thumbnails? = null

    private val playerCallback = ConsumerHandler(this)

    private var player: TrimPlayerHandler? = null

    /**
     * Parameters of thumbnails loading
     */
    private var trimParams: Thumbnails.Params? = null

    /**
     * List of video records depicting on the timeline
     */
    private val videoRanges = mutableListOf<VideoRange>()

    /**
     * Result of trimming
     */
    internal val resultLiveData = MutableLiveData<ConsumableValue<TrimResult>>()

    /**
     * Track current index
     */
    internal val currentIndexLiveData = MutableLiveData<ConsumableValue<Int>>()

    /**
     * Current playback position
     *
     * @see onPosition
     * @see onPlaybackState
     */
    internal val playbackPositionLiveData = MutableLiveData<Long>()

    /**
     * Data for Trimmer view
     *
     * @see onEvent
     */
    internal val durationLiveData = MutableLiveData<ConsumableValue<TrimmerParams>>()

    /**
     * State value, one of [State]
     */
    private val stateLiveData = MutableLiveData<Int>()

    /**
     * Total videos duration on the timeline
     */
    internal val durationResult = MutableLiveData<DurationResult>()

    /**
     * Whether more than one video is on the timeline
     */
    internal val multipleVideosLiveData = MutableLiveData<Boolean>()

    /**
     * Playback state
     */
    private val playStateLiveData = MutableLiveData<PlaybackState>()

    /**
     * Initial video list
     */
    private var originalRanges: List<VideoRange> = emptyList()

    /**
     * Range selected for trimming, used for calculation remaining duration that can be added
     */
    private var videoRecordRange: VideoRange? = null

    /**
     * New range that is changed while trimming
     */
    private var newTrimRange: VideoRange? = null

    /**
     * Is currently changing range
     */
    private val rangeToTrimLiveData = MutableLiveData<Rotation>()
    /**
     * Read-only view returned by getRangeLiveData; it carries the settings of the range being
     * trimmed.
     */
    private val rangeToTrim: LiveData<Rotation> = rangeToTrimLiveData

    /**
     * Receives loaded thumbnails
     */
    var thumbnailCallback: (ThumbRequest<Bitmap>) -> Unit = {}

    /**
     * Items displayed on the timeline
     */
    internal val trimmerItemsLiveData = MutableLiveData<List<CellItem>>(mutableListOf())

    /**
     * Duration of the audio track
     */
    private var totalDurationMs: Long = -1

    /**
     * Calculate position of playback using formula (playbackRangesTimeMs + currentMs) - rangeStart
     */
    private fun calculatePlaybackPosition(currentMs: Long, range: VideoRange? = getCurrentRange()): Long {
        // Sum of the durations of camera-storage ranges placed before the given range, found by
        // uuid; it is zero when no range is current.
        val playbackRangesTimeMs = if (range != null) {
            // get list of videos before current
            val rangesBefore = run {
                val list = mutableListOf<VideoRange>()
                videoRanges.forEach { current ->
                    if (current.uuid == range.uuid) {
                        // Leaves the run block early at the matching range, so only the earlier
                        // ranges are summed; if the uuid is not found, every range ends up in the
                        // list.
                        return@run list
                    }
                    list.add(current)
                }

                list
            }

            // calculate total duration of all videos (from camera storage) before current to get position of playback in current range
            rangesBefore
                .filter { it.isRangeInCameraStorage() }
                .durations()
                .sum()
        } else {
            0L
        }

        val startMs = range?.startMs ?: 0
        // Offset in the audio track: the earlier cached durations plus the position inside the
        // range, minus the range start. Example: 8000 ms before, currentMs 5000 and startMs 1000
        // give 12000; with a 10000 ms track 12000 / 10000 is 1, so the audio seeks to 12000 %
        // 10000 = 2000, while a value under 10000 is used as is.
        val cachedDuration = playbackRangesTimeMs + currentMs - startMs
        return if (cachedDuration / totalDurationMs >= 1) Math.abs(cachedDuration % totalDurationMs) else cachedDuration
    }

    /**
     * How much of the range chosen for trimming may be used: the record's full duration, capped by
     * what the duration limit leaves after the other ranges. Example: max 60000, other ranges
     * 45000, record 20000 gives min(20000, 15000) = 15000; with no range selected it is 0.
     */
    private val availableExtraDuration: Long
        get() {
            val extraRange = videoRecordRange ?: return 0
            val videosDurationMsExclude = videoRanges
                .filter { it.uuid != extraRange.uuid }
                .sumDurations()
            return min(extraRange.record.durationMs, trimRule.maxVideoDurationMs - videosDurationMsExclude)
        }

    /**
     * Maps the timeline onto spans of the audio track: each camera-storage range claims its
     * stretch of timeline time, and a span that touches the previous span extends it instead of
     * starting a new one.
     */
    private fun buildTrackInfoList(): List<EditorArgs.TrackInfo> {
        // adjacent ranges that are in camera storage are merged into one
        var startMs = 0L
        val copiedRanges = mutableListOf<LongRange>()
        videoRanges.forEach { videoRange ->
            if (videoRange.isRangeInCameraStorage()) {
                val last = copiedRanges.lastOrNull()
                // A new span starts when the previous span does not end exactly at this range's
                // start. Example: durations 3000 and 2000 (both camera), then 4000 (other), then
                // 1000 (camera) give 0..5000 and 9000..10000.
                if (last == null || last.last != startMs) {
                    copiedRanges.add(startMs..startMs + videoRange.duration())
                } else {
                    copiedRanges[copiedRanges.lastIndex] = last.first..last.last + videoRange.duration()
                }
            }
            // Timeline time advances for every range, cached or not, so a range from elsewhere
            // leaves a gap between spans.
            startMs += videoRange.duration()
        }

        // Without an audio source there are no track spans at all, even when camera ranges exist.
        val source = currentSource ?: return emptyList()
        // Each span becomes a TrackInfo holding its start and length. In the example above these
        // are (0, 5000) and (9000, 1000).
        return copiedRanges.map { copied ->
            EditorArgs.TrackInfo(
                source,
                copied.first,
                copied.last - copied.first,
            )
        }
    }

    /**
     * A null track leaves the previous source, if any, in place.
     */
    private fun setSource(trackData: TrackData?) {
        if (trackData == null) {
            return
        }

        currentSource = trackData
        // The audio duration is read from the local file; toFile throws IllegalArgumentException
        // for a URI that is not a file URI, and in that case the method returns before the audio
        // player gets a source. totalDurationMs then keeps its earlier value, which is -1 until a
        // source has been set.
        totalDurationMs = try {
            DurationExtractor(false).getDurationFromFile(trackData.uri.toFile())
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "DurationExtractor exception: ${e.message}")
            return
        }

        audioPlayer.prepareTrack(trackData.uri)
        // Looping lets calculatePlaybackPosition wrap the offset with the modulo instead of
        // running past the end of the track.
        audioPlayer.setRepeat(true)
    }

    /**
     * Is new video without changes that was taken by camera
     *
     * @return true if range is inside camera storage
     */
    private fun VideoRange?.isRangeInCameraStorage() = this != null && record.isInCameraStorage()

    /**
     * Are there ranges that differ from the unchanged original camera records
     *
     * @return true if fewer original camera records stay unchanged than ranges on the timeline, otherwise - false
     */
    private fun hasNewCameraRecords(): Boolean {
        // result list
        val trimmerList = getRangesCopy()

        // records of the result list
        val changed = trimmerList.map { it.record }

        // original ranges from camera storage that are still on the timeline
        val currentRecords = originalRanges
            .filter { it.record in changed }
            .filter { it.record.isInCameraStorage() }

        // The list difference removes every original range equal to a range still on the timeline,
        // so the left side counts original camera ranges whose record is still used but whose
        // bounds or settings changed. The result is true when that count is below the number of
        // ranges. With a restored session originalRanges is empty, so any non-empty timeline gives
        // true, while an empty timeline gives false.
        return (currentRecords - trimmerList).size < trimmerList.size
    }

    private fun stopThumbsTask() {
        thumbsTask?.interrupt()
        thumbsTask = null
    }

    /**
     * Current range calculates depends on state - [newTrimRange] calculates in [State.RECORD] mode
     *
     * @see toggleRecordState
     */
    private fun getCurrentRange(): VideoRange? {
        // In RECORD state the edited copy wins; otherwise the range at the index last reported to
        // onPlaybackState is used. Before any index has been reported the lookup uses -1, and
        // getOrNull returns null.
        return newTrimRange ?: run {
            val index = currentIndexLiveData.value?.content ?: -1
            videoRanges.getOrNull(index)
        }
    }

    /**
     * Seek to a range that were changed
     */
    private fun seekToActiveRange() {
        // Finds the timeline position of the range chosen for trimming; if
        // setVideoRecordRangeToTrim found nothing, no seek, playback or thumbnail load happens.
        videoRanges.withIndex()
            .firstOrNull { it.value.uuid == videoRecordRange?.uuid }
            ?.let {
                player?.postEnterTrimMode(it.index)
                startPlayback()
                loadVideoThumbs()
            }
    }

    /**
     * 1. To do trimming we have to pause playback
     * 2. If there are new or changed camera records, started Thread to trim records;
     * otherwise, just provide list of VideoRecord result back
     * 3. Should send result to LiveData
     */
    private fun startProcessing() {
        // Audio is paused first, and any earlier trim thread is stopped without posting a failure,
        // so at most one TrimThread runs.
        pausePlayback()
        cancelTrimming(false)

        // When hasNewCameraRecords is false no file work is needed, and the records go straight to
        // editorSessionHelper.prepare. postValue is used, so the Success arrives after any value
        // set synchronously by the caller.
        if (hasNewCameraRecords()) {
            val trimThread = TrimThread()
            trimThread.start()
            this.trimThread = trimThread
        } else {
            val videoRecords = getRangesCopy().map { editorSessionHelper.prepare(it.record) }
            resultLiveData.postValue(ConsumableValue(TrimResult.Success(videoRecords, buildTrackInfoList())))
        }
    }

    /**
     * The list entry and the player are updated together so the player's own copy of the ranges
     * stays in line with videoRanges.
     */
    private fun replaceRangeAt(index: Int, range: VideoRange) {
        videoRanges[index] = range
        player?.postReplaceVideo(range)
    }

    private fun isDurationInRange(duration: Long): Boolean {
        val gap = 33L
        val first = trimRule.minVideoDurationMs
        val last = trimRule.maxVideoDurationMs

        // The allowed total is widened by 33 ms on each side. Example: min 3000 and max 60000
        // accept totals from 2967 to 60033.
        val range = (first - gap)..(last + gap)

        return duration in range
    }

    /**
     * Create copy of ranges that are depicted on timeline
     */
    private fun getRangesCopy(): List<VideoRange> = videoRanges.toList()

    /**
     * Checks, using the total duration of all ranges, whether the session storage has enough room
     * for the result.
     */
    private fun isDurationAllowed(): Boolean = editorSessionHelper
        .hasEnoughSpace(videoRanges.sumDurations())

    private fun VideoRecord.isInCameraStorage(): Boolean {
        // A record counts as cached when the string form of its URI starts with the camera storage
        // path.
        return fileUri.toString().startsWith(editorSessionHelper.getCameraStorage().path)
    }

    /**
     * Thumbnails are loaded only for the range being trimmed (newTrimRange), and only once
     * setTrimmerParams has supplied the parameters. Otherwise the old loader is stopped and
     * nothing new starts.
     */
    private fun loadVideoThumbs() {
        stopThumbsTask()
        val uri = newTrimRange?.record?.fileUri
        val imageParams = trimParams
        if (uri != null && uri != Uri.EMPTY && imageParams != null) {
            Log.d(TAG, "loadVideoThumbs of = $uri")
            // URIs that openFileDescriptor cannot open are dropped by mapNotNull, so the loader can
            // receive an empty list.
            val fileDescriptors = listOf(uri)
                .mapNotNull { context.contentResolver.openFileDescriptor(it, "r") }

            val task = Thumbnails(playerListener, fileDescriptors, imageParams)
            thumbsTask = task
            task.start()
        }
    }

    /**
     * Requires stateLiveData to hold PLAYBACK or RECORD, otherwise it throws; initialize sets the
     * state before its first call here.
     */
    private fun updateDurationResult() {
        durationResult.value = when (stateLiveData.value) {
            // PLAYBACK reports the total of all ranges and marks it when the normalized total
            // reaches the upper end of the rule's durationRange; -1 and position 0 mean that no
            // single range is being changed.
            State.PLAYBACK -> {
                val all = videoRanges.sumDurations()
                val result = DurationFormatting.normalize(all)
                Log.d(TAG, "Duration result, allDuration = $all, normalizedDuration = $result")
                DurationResult(
                    formattedDuration = trimmerDurationFormatter.format(all),
                    markDurationExceedsLimit = result >= trimRule.durationRange.upper,
                    durationList = videoRanges.durations(),
                    changedVideoDurationMs = -1,
                    videoPosition = 0,
                )
            }

            // RECORD reports the edited range alone but checks the limit against the whole
            // timeline with that range replaced. Example: other ranges 40000 and edited range
            // 12000 make 52000, which is normalized and compared with maxVideoDurationMs.
            State.RECORD -> {
                val currentDuration = newTrimRange?.run { endMs - startMs } ?: 0

                val videosDurationMsExclude = videoRanges
                    .filter { it.uuid != videoRecordRange?.uuid }
                    .sumDurations()

                // Position of the edited range on the timeline, or -1 when it is no longer in the
                // list.
                val videoPos = videoRanges.indexOfFirst { it.uuid == videoRecordRange?.uuid }

                val newDuration = videosDurationMsExclude + currentDuration

                val normalizedDuration = DurationFormatting.normalize(newDuration)
                Log.d(
                    TAG,
                    "Duration result, curr = $currentDuration, other = $videosDurationMsExclude, " +
                        "all = $newDuration, normalized = $normalizedDuration"
                )
                DurationResult(
                    formattedDuration = trimmerDurationFormatter.format(currentDuration),
                    markDurationExceedsLimit = normalizedDuration >= trimRule.maxVideoDurationMs,
                    durationList = videoRanges.durations(),
                    changedVideoDurationMs = currentDuration,
                    videoPosition = videoPos,
                )
            }

            else -> throw IllegalStateException("Unknown state = ${stateLiveData.value}")
        }
    }

    private fun getRangeCount(): Int = videoRanges.size

    private fun pausePlayback() {
        audioPlayer.pause()
    }

    /**
     * Sets both bounds of every range to 0 before the whole list is trimmed again in addRanges.
     */
    private fun List<VideoRange>.resetRangeBounds() = apply {
        onEach { range ->
            range.startMs = 0
            range.endMs = 0
        }
    }

    /**
     * @param playbackPosition position to sync playback with
     */
    private fun playFromPosition(playbackPosition: Long = playbackPositionLiveData.value ?: 0L) {
        // Audio plays only while the current range comes from camera storage; for other ranges
        // this does nothing, and the pause in onPosition keeps the audio silent.
        val range = getCurrentRange()
        if (range.isRangeInCameraStorage()) {
            audioPlayer.seekTo(calculatePlaybackPosition(playbackPosition, range))
            audioPlayer.resume()
        }
    }

    private fun addRanges(videoRanges: List<VideoRange>) {
        // 1. calculate current duration of ranges
        // 2. if all videos exceed max duration
        // 2.1 reset bounds of present ranges and trim all segments
        // 2.2 otherwise, (we want preserve old ranges) set max duration to difference between max duration
        // and duration of present videos and trim new list
        val allDuration = this.videoRanges.sumDurations()
        // Example with max 60000: 40000 already present plus 30000 new reaches the limit, so the
        // existing bounds are reset and all ranges are trimmed together. With 10000 new, only the
        // new ranges are trimmed, against the 20000 left, and the existing bounds stay as they
        // are.
        if (allDuration + videoRanges.sumDurations() >= trimRule.maxVideoDurationMs) {
            this.videoRanges.resetRangeBounds()
            // Ranges are appended before trimming here because trimSegments must see the whole
            // list.
            this.videoRanges += videoRanges
            this.videoRanges.trimSegments(trimRule)
        } else {
            videoRanges.trimSegments(
                trimRule.copy(
                    maxVideoDurationMs = trimRule.maxVideoDurationMs - allDuration,
                )
            )
            // Ranges are appended after trimming here so that only the new ones are shortened to
            // fit the remaining budget.
            this.videoRanges += videoRanges
        }

        multipleVideosLiveData.value = this.videoRanges.size > 1

        // Only the new ranges go to the player, which already holds the earlier ones.
        player?.postAddWindows(videoRanges)

        // This throws if no state has been set yet, so ranges can be added only after initialize.
        updateDurationResult()

        scheduleSerialization()
    }

    /**
     * Save changes of [newTrimRange] to the record [videoRecordRange]
     *
     * @param applyToTrimmer should update trimmer items and leave trim mode
     */
    private fun saveTrimRange(applyToTrimmer: Boolean) {
        // Both fields are set by setVideoRecordRangeToTrim and cleared when RECORD state ends, so
        // this must run while still in RECORD state.
        val trimRange = newTrimRange ?: throw IllegalStateException("New trim range must exist!")
        val recordRange = videoRecordRange ?: throw IllegalStateException("VideoRecordRage to save must exist!")

        // The edits go onto the copy in videoRecordRange, and that copy then replaces the list
        // entry with the same uuid; if the range has been removed meanwhile, only serialization
        // happens.
        recordRange.startMs = trimRange.startMs
        recordRange.endMs = trimRange.endMs

        recordRange.settings = trimRange.settings

        val index = videoRanges.indexOfFirst { it.uuid == recordRange.uuid }
        if (index > -1) {
            replaceRangeAt(index, recordRange)
            if (applyToTrimmer) {
                updateTrimmerItems()
            }
        }

        scheduleSerialization()

        // The state is toggled last because toggleRecordState clears videoRecordRange and
        // newTrimRange, which the steps above still read.
        if (applyToTrimmer) {
            toggleRecordState()
        }
    }

    private fun scheduleSerialization() {
        loadJob?.cancel()
        // The snapshot of the list is taken on the calling thread before the coroutine runs on
        // Dispatchers.Default, and a later call that cancels this job in time means only the newer
        // list gets written.
        val snapshot = videoRanges.toList()
        loadJob = viewModelScope.launch(Dispatchers.Default) {
            editorSessionHelper.exportItems(snapshot, preserveOrder)
        }
    }

    /**
     * Seek audio to position
     */
    private fun seekTo(positionMs: Long) {
        // Uses the current range to turn a position inside that range into an offset in the audio
        // track.
        audioPlayer.seekTo(calculatePlaybackPosition(positionMs))
    }

    /**
     * Set in initialize and passed with every save of the ranges.
     */
    private var preserveOrder: Boolean = false

    fun applyResources(uris: List<Uri>) {
        // URIs that fail validation are skipped; each remaining one becomes a record with its
        // extracted duration and the X1 setting.
        viewModelScope.launch(EmptyCoroutineContext) {
            val videos = uris.mapNotNull {
                val status = videoValidator.validate(it)

                if (status != FileStatus.VALID_FILE) {
                    return@mapNotNull null
                }

                val extractor = DurationExtractor(true)
                    .getDuration(context, it)

                VideoRecord(
                    extractor,
                    VideoSpeed.X1.value,
                    it,
                ).toSpec()
            }

            // With no valid video nothing changes, so an all-invalid pick leaves the timeline, the
            // player and the saved session untouched.
            if (videos.isNotEmpty()) {
                addRanges(videos)
                updateTrimmerItems()
            }
        }
    }

    /**
     * Stores the thumbnail parameters from the view together with the max video duration, then
     * reloads thumbnails, which only happens while a range is being trimmed.
     */
    fun setTrimmerParams(params: TrimmerView.ThumbParams) {
        trimParams = Thumbnails.Params(
            params.imageWidth,
            params.imageHeight,
            params.imagesCountPerScreen,
            editorConfig.maxTotalVideoDurationMs,
        )
        loadVideoThumbs()
    }

    /**
     * VideoRecordRange that is changing has to be copied at first
     */
    fun setVideoRecordRangeToTrim(videoRecordRange: VideoRange) {
        // The working record is a copy, so edits do not reach the timeline list until
        // saveTrimRange puts it back. An unknown uuid leaves both fields null.
        this.videoRecordRange = videoRanges
            .firstOrNull { it.uuid == videoRecordRange.uuid }
            ?.copy()
        // A second, separate VideoRange with the same record, bounds and settings;
        // applyRangeChange changes this one while videoRecordRange keeps the values to compare
        // against and to restore.
        this.newTrimRange = this.videoRecordRange?.run { VideoRange(record, startMs, endMs, settings) }

        rangeToTrimLiveData.value = newTrimRange?.settings

        Log.d(TAG, "setVideoRecordRangeToTrim = ${this.videoRecordRange}")
    }

    /**
     * Initialize player and check ranges
     *
     * @param surfaceHolder         - surface for the player
     * @param videoRanges           - list of videos
     * @param preserveOrder         - Is order of ranges saving?
     * @param trackData             - audio track source
     * @param isRestored            - Session restore
     */
    fun initialize(
        surfaceHolder: SurfaceHolder,
        videoRanges: List<VideoRange>,
        preserveOrder: Boolean,
        trackData: TrackData?,
        isRestored: Boolean,
    ) {
        // The originals are copied before trimSegments runs, so hasChanges also reports the
        // automatic trimming. A restored session has no originals, so hasChanges is true for any
        // non-empty timeline.
        originalRanges = if (isRestored) {
            // even we can restore project from drafts, we don't know original list
            emptyList()
        } else {
            videoRanges.map { it.copy() }
        }
        this.videoRanges.replaceContents(videoRanges)
        this.preserveOrder = preserveOrder

        // Restored ranges are used as saved; new ones are trimmed to the rule and saved once.
        if (!isRestored) {
            this.videoRanges.trimSegments(trimRule)
            scheduleSerialization()
        }

        multipleVideosLiveData.value = this.videoRanges.size > 1

        // The player is created before the state is set, and the state is set before
        // updateDurationResult, which throws without it.
        createPlayer(surfaceHolder)

        stateLiveData.value = State.PLAYBACK

        updateDurationResult()

        updateTrimmerItems()

        // The audio source is set last; if its duration cannot be read, the rest of initialization
        // still completes.
        setSource(trackData)

        this.initialized = true
    }

    /**
     * Releases the session storage and then clears it.
     */
    fun releaseSession() {
        editorSessionHelper.release()
        editorSessionHelper.clearSession()
    }

    fun updateTrimmerItems() {
        // One extra trailing item is added while the timeline holds fewer ranges than
        // maxVideoCount. Example: with a limit of 5 and 4 ranges, 5 items are shown; with 5 ranges
        // no extra item is shown.
        val additionalItems = if (getRangeCount() < editorConfig.trimmerMaxVideoSources) {
            listOf(CellItem.AddItem)
        } else {
            emptyList()
        }
        val items = getRangesCopy()
            .map { CellItem.CheckableItem(CheckableData(it), it.settings) }

        trimmerItemsLiveData.value = items + additionalItems
    }

    /**
     * The index must be valid, or removeAt throws before the player is told anything. Trimmer
     * items are not rebuilt here.
     */
    fun removeRange(index: Int) {
        videoRanges.removeAt(index)
        player?.postRemoveWindow(index)
        startPlayback()
        updateDurationResult()
        multipleVideosLiveData.value = videoRanges.size > 1

        scheduleSerialization()
    }

    /**
     * Drops changes of the trim range to the bounds of the record and leaves trim mode
     */
    fun applyTrimRange() {
        // Restores the bounds of the untouched record (videoRecordRange) to the working range and
        // the player, which discards the edits.
        val record = videoRecordRange ?: throw IllegalStateException("Video record range must exist!")

        applyRangeChange(
            range = Range(record.startMs, record.endMs),
            positionMs = record.startMs,
            seekOnApply = false,
            playOnApply = false,
        )

        toggleRecordState()
    }

    /**
     * Cancels/interrupt trim thread
     */
    fun cancelTrimming(error: Boolean) {
        // Only an error posts a Failure, with setValue, which must be called on the main thread; a
        // plain cancel leaves the current result as it is.
        if (error) {
            resultLiveData.setValue(
                ConsumableValue(
                    TrimResult.Failure(
                        reason = UnsupportedMediaException(),
                    )
                )
            )
        }

        trimThread?.interrupt()
        trimThread = null
    }

    val playbackAllowed: Boolean
        get() = editorConfig.playbackAllowed

    val playState: MutableLiveData<PlaybackState>
        get() = playStateLiveData

    /**
     * Swap ranges on Timeline
     */
    fun swapRanges(fromPosition: Int, toPosition: Int) {
        // Collections.swap is symmetric, so the argument order does not matter for the list.
        Collections.swap(videoRanges, toPosition, fromPosition)
        player?.postSwapWindows(fromPosition, toPosition)

        scheduleSerialization()
    }

    fun getEditorConfig(): EditorConfig = editorConfig

    fun getGalleryDurationFormatter(): DurationFormatter2 = galleryDurationFormatter

    /**
     * Any state other than PAUSED, including a state that was never set, is treated as playing and
     * is paused.
     */
    fun togglePlayback() {
        if (playStateLiveData.value == PlaybackState.PAUSED) {
            startPlayback()
        } else {
            pauseVideo()
        }
    }

    /**
     * Entering RECORD requires setVideoRecordRangeToTrim first: seekToActiveRange starts playback
     * of that range and loads its thumbnails. Leaving RECORD drops the working ranges and resumes
     * playback of the timeline.
     */
    fun toggleRecordState() {
        stateLiveData.setValue(
            when (stateLiveData.value) {
                State.PLAYBACK -> {
                    seekToActiveRange()
                    State.RECORD
                }

                State.RECORD -> {
                    stopThumbsTask()
                    videoRecordRange = null
                    newTrimRange = null
                    player?.postExitTrimMode()

                    // restart playback
                    startPlayback()

                    State.PLAYBACK
                }

                else -> throw IllegalStateException("Unknown state = ${stateLiveData.value}")
            }
        )
        // Runs after the new state is stored, so the duration reflects the mode just entered.
        updateDurationResult()
    }

    fun getDurationResult(): MutableLiveData<DurationResult> {
        return durationResult
    }

    fun getPlaybackPositionLiveData(): MutableLiveData<Long> {
        return playbackPositionLiveData
    }

    fun getCurrentIndexLiveData(): MutableLiveData<ConsumableValue<Int>> {
        return currentIndexLiveData
    }

    /**
     * Applies bounds of [range] to [newTrimRange] and passes the change to the player
     *
     * [positionMs] where playback is positioned
     * [seekOnApply] - seek the player to [positionMs] and pause, as while a handle is dragged
     * [playOnApply] - otherwise keep playing, as when playback was running
     */
    fun applyRangeChange(
        range: Range<Long>,
        positionMs: Long,
        seekOnApply: Boolean,
        playOnApply: Boolean,
    ) {
        // Only the working copy takes the new bounds; videoRecordRange keeps the bounds it had
        // before trimming until saveTrimRange.
        newTrimRange = newTrimRange?.copy(
            startMs = range.lower,
            endMs = range.upper
        )

        // With no player the safe call skips its arguments, so the missing-range check below does
        // not throw in that case.
        player?.postTrimRange(
            range,
            positionMs,
            seekOnApply,
            videoRecordRange?.record
                ?: throw IllegalStateException("Video to trim must be selected!"),
            playOnApply,
        )

        // apply correct position of playback
        playbackPositionLiveData.value = positionMs

        // apply rules of playback depending on mode
        if (seekOnApply || !playOnApply) {
            // Audio pauses when the player seeks or is not to play on; otherwise it restarts in
            // step from positionMs.
            pausePlayback()
        } else {
            playFromPosition(positionMs)
        }

        // update duration result
        updateDurationResult()
    }

    fun getResultLiveData(): MutableLiveData<ConsumableValue<TrimResult>> = resultLiveData

    fun getRangeLiveData(): LiveData<Rotation> = rangeToTrim

    fun getStateLiveData(): MutableLiveData<Int> = stateLiveData

    internal fun getTrimmerItemsLiveData(): LiveData<List<CellItem>> = trimmerItemsLiveData

    fun getTrimRule(): TrimRule = trimRule

    fun getDurationLiveData(): MutableLiveData<ConsumableValue<TrimmerParams>> = durationLiveData

    fun getMultipleVideosLiveData(): MutableLiveData<Boolean> = multipleVideosLiveData

    fun hasChanges(): Boolean {
        // Compares the current ranges with the copies taken in initialize, relying on the equality
        // of VideoRange values.
        return getRangesCopy() != originalRanges
    }

    /**
     * The player gets its own copy of the list; later changes to videoRanges reach it only through
     * the calls made in addRanges, removeRange, swapRanges and replaceRangeAt.
     */
    fun createPlayer(surfaceHolder: SurfaceHolder) {
        val videoRangeList = ArrayList<VideoRange>()
        videoRangeList.addAll(videoRanges)
        player = TrimPlayerThread(
            context,
            surfaceHolder,
            playerCallback,
            videoRangeList,
            mediaSizeResolver.getVideoSize(),
        ).startWithHandler()

        updateTrimmerItems()
    }

    fun launchMediaPicker(hostFragment: WeakReference<Fragment>, intent: Intent, block: (List<Uri>) -> Unit) {
        mediaContentProvider.dispatchIntent(hostFragment, intent, block)
    }

    fun needsInitialization(): Boolean = !initialized

    fun isPlaying(): Boolean {
        return playStateLiveData.value == PlaybackState.PLAYING
    }

    /**
     * Stores the reported index; at index 0 the audio is moved back to the start of the track.
     */
    override fun onPlaybackState(index: Int) {
        currentIndexLiveData.value = ConsumableValue(index)
        if (index == 0) {
            seekTo(0)
        }
    }

    val isRecording: Boolean
        get() = stateLiveData.value == State.RECORD

    fun isIdle(): Boolean {
        return resultLiveData.value?.content == TrimResult.Idle
    }

    override fun onEvent(event: PlayerEventData.Event) {
        val meta = event as Thumbnails.Meta
        val thumbsCount = meta.thumbCount
        // The minimum item duration in microseconds, e.g. 500 ms becomes 500000.
        val minItemDurationUs = 1000L * trimRule.minItemDurationMs
        val videoDuration = meta.duration
        val availableDuration = availableExtraDuration
        // When no range is selected, the event carries Uri.EMPTY and an empty 0..0 range.
        val sourceUri = videoRecordRange?.record?.fileUri ?: Uri.EMPTY
        val sourceRange = newTrimRange?.run { Range(startMs, endMs) } ?: Range(0L, 0L)
        val thumbsDuration = meta.screenDuration
        val firstValue = meta.groups.first().scale
        val event = TrimmerParams(
            videoDuration,
            minItemDurationUs,
            thumbsCount,
            availableDuration,
            sourceRange,
            thumbsDuration,
            sourceUri,
            firstValue,
        )
        // The parameters are wrapped in ConsumableValue so that an observer handles each event
        // once.
        durationLiveData.value = ConsumableValue(event)
    }

    /**
     * Forwards each loaded thumbnail to the callback set by the view; releasePlayer swaps that
     * callback for a no-op.
     */
    override fun onBitmap(indexedBitmap: ThumbRequest<Bitmap>) {
        thumbnailCallback(indexedBitmap)
    }

    override fun onError(error: Throwable) {
        PlayerErrors.report(this, error)
    }

    fun bindHostFragment(hostFragment: WeakReference<Fragment>) {
        mediaContentProvider.attachHost(hostFragment)
    }

    /**
     * Reports playback progress
     *
     * @param positionMs of the playback, in milliseconds
     */
    override fun onPosition(positionMs: Long) {
        val range = getCurrentRange()
        val prevPosition = playbackPositionLiveData.value ?: 0L

        // Audio follows the video only while playing a camera-storage range; in every other case
        // it is kept paused.
        if (playStateLiveData.value == PlaybackState.PAUSED || !range.isRangeInCameraStorage()) {
            // pause playback in pause state, or range isn't cached
            pausePlayback()
        } else if (newTrimRange != null) {
            // in trim range mode sync audio when playback starts over
            if (prevPosition > positionMs) {
                // In trim mode the position going backwards means the range has looped, so the
                // audio is moved back to match.
                playFromPosition(positionMs)
            }
        } else {
            // so we set position of player when it is started to play in the beginning of range or for single range
            if (!audioPlayer.isPlaying() || (videoRanges.size == 1 && range != null && prevPosition > positionMs)) {
                // Outside trim mode audio is restarted when it is not playing, or when a single
                // range has looped back.
                playFromPosition(positionMs)
            }
        }

        // The new position is stored last, so the checks above compare it with the previous one.
        playbackPositionLiveData.value = positionMs
    }

    fun pauseVideo() {
        player?.postPlayWhenReady(false)
        pausePlayback()
        playStateLiveData.value = PlaybackState.PAUSED
    }

    /**
     * Starts playback
     *
     * Set state to global player and continue audio
     */
    fun startPlayback() {
        // The video player is switched first, then the audio follows from the last known position.
        player?.postPlayWhenReady(true)
        playFromPosition()
        playStateLiveData.value = PlaybackState.PLAYING
    }

    /**
     * Releases player
     */
    override fun onCleared() {
        super.onCleared()
        Log.d(TAG, "onCleared")
        releasePlayer()
    }

    /**
     * Recreates the player when releasePlayer or prepareSurface left none, and resets the state to
     * PLAYBACK.
     */
    fun onSurfaceAvailable(surfaceHolder: SurfaceHolder) {
        if (player == null) {
            createPlayer(surfaceHolder)
            stateLiveData.setValue(State.PLAYBACK)
        }
        startPlayback()
    }

    fun prepareSurface(surfaceHolder: SurfaceHolder? = null) {
        // Checks run in order: the total duration must be within the rule (InvalidMediaException
        // otherwise), then there must be enough storage (FileTooLargeException otherwise). Only
        // then is the player released and processing started.
        resultLiveData.value = if (isDurationInRange(videoRanges.sumDurations())) {
            if (isDurationAllowed()) {
                // 1. release player
                // 2. if surface is provided - create a new player otherwise keep it released
                // 3. start trim thread for new media, if required
                releasePlayer()
                if (surfaceHolder != null) {
                    createPlayer(surfaceHolder)
                }

                startProcessing()
                // Idle is set synchronously after startProcessing returns; a Success from either
                // path comes later through postValue and replaces it.
                ConsumableValue(TrimResult.Idle)
            } else {
                ConsumableValue(TrimResult.Failure(reason = FileTooLargeException()))
            }
        } else {
            ConsumableValue(TrimResult.Failure(reason = InvalidMediaException()))
        }
    }

    /**
     * Release player, thumbnails loading and trimming
     */
    fun releasePlayer() {
        // The callback is cleared first, so thumbnails still arriving from a stopping loader are
        // dropped.
        thumbnailCallback = {}
        stopThumbsTask()
        cancelTrimming(false)
        player?.sendRelease()

        player = null
    }

    /**
     * The picker may return only as many items as the timeline has room for, e.g. 10 allowed minus
     * 3 present allows 7.
     */
    fun createMediaPickerRequest(context: Context): HostedComponent.UiState<List<Uri>>? {
        val maxItems = editorConfig.trimmerMaxVideoSources - getRangeCount()

        val state = GalleryArgs.createBundle(
            ItemMode.ADD_TO_TRIMMER,
            listOf(MediaType.Video),
            maxItems,
            supportedFormats = com.fenriro.sdk.core.MediaType.VIDEO.supportedFormats,
        )

        return mediaContentProvider.prepareState(context, state)
    }

    fun refreshCurrentIndex() {
        // Sets the same value again so that observers are notified once more.
        currentIndexLiveData.value = currentIndexLiveData.value
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun confirmTrim() {
        // A state that was never set matches neither branch, and nothing happens.
        when (stateLiveData.value) {
            State.PLAYBACK -> {
                // playback, prepare
                prepareSurface()
            }

            State.RECORD -> {
                saveTrimRange(true)
            }
        }
    }

    /**
     * Switches settings of [newTrimRange] and applies them to the player
     */
    fun applyTrimChanges() {
        // Does nothing outside RECORD state; the settings are switched on the working copy, then
        // sent to the player and to the range LiveData.
        newTrimRange?.let { range ->
            range.switchSettings()
            player?.postSetSource(range.settings, videoRecordRange?.record ?: throw IllegalStateException("Video to trim must be selected!"))
            rangeToTrimLiveData.value = range.settings
        }
    }

    fun getConfirmationDialogProvider(): AlertDialogHost = confirmationDialogProvider

    /**
     * Idle means processing has started; Success carries the prepared records and the audio spans;
     * Failure carries an optional cause.
     */
    sealed class TrimResult {

        data class Success(
            val videoRecords: List<VideoRecord>,
            val trackInfoList: List<EditorArgs.TrackInfo>,
        ) : TrimResult()

        object Idle : TrimResult()

        data class Failure(val reason: Exception? = null) : TrimResult()
    }

    /**
     * Built by updateDurationResult; changedVideoDurationMs is -1 and videoPosition is 0 in
     * PLAYBACK state.
     */
    data class DurationResult(
        /**
         * Formatted duration for current video or all videos if called from Playback state
         */
        val formattedDuration: String,
        val markDurationExceedsLimit: Boolean,
        val durationList: List<Long>,
        val changedVideoDurationMs: Long,
        val videoPosition: Int,
    )

    /**
     * States of the trimmer
     */
    object State {
        /**
         * Values stored in stateLiveData; updateDurationResult and toggleRecordState throw for any
         * other value.
         */
        const val PLAYBACK: Int = 10
        const val RECORD: Int = 11
    }

    private inner class TrimThread : Thread() {
        /**
         * The running tasks are kept so that interrupt can cancel the one in progress.
         */
        private var videoTrimTask: TrimmerTask? = null
        private var mediaTrimTask: VideoTrimmer? = null
        /**
         * Checked before each item, so a cancel takes effect at the next range at the latest.
         */
        @Volatile
        private var cancelled: Boolean = false

        /**
         * Copy of the ranges taken when the thread is created on the calling thread.
         */
        private val ranges: List<VideoRange> = videoRanges.toList()

        /**
         * Each range is trimmed into its own output file, and the lists returned by the tasks are
         * flattened in timeline order.
         */
        private fun trimRecords(trimItems: List<Pair<VideoRange, File>>): List<VideoRecord> {
            return trimItems.map { (videoRange, destFile) ->
                if (cancelled) {
                    // The exception ends the map; runCatching in run turns it into a Failure.
                    throw InterruptedException()
                }
                // The media trimmer is used only when it is enabled and the source is not larger
                // than the maximum resolution; otherwise TrimmerTask re-encodes at the optimal
                // trimmer size.
                if (editorConfig.useExperimentalFastTrimmer && videoRange.isWithinMaxResolution()) {
                    val task = VideoTrimmer(context)
                    mediaTrimTask = task
                    task.trim(listOf(VideoTrimmer.Params(videoRange, destFile)))
                } else {
                    val task = TrimmerTask(context)
                    videoTrimTask = task
                    task.execute(
                        listOf(
                            TrimmerTask.Params(
                                listOf(videoRange),
                                destFile,
                                false,
                                mediaSizeResolver.getVideoSize(),
                            )
                        )
                    )
                }
            }.flatten()
        }

        private fun createOutputFile(name: String): File {
            // The output path is the given name appended to the draft storage root directory.
            val uri = draftManager.getStorageProvider().rootStorageDir.toUri()
                .buildUpon()
                .appendPath(name)
                .build()

            return uri.toFile()
        }

        private fun VideoRange.isWithinMaxResolution(): Boolean {
            // An unreadable file counts as over the limit, which sends it to TrimmerTask.
            val size = VideoInfoReader.open(context, fileUri)?.use {
                Size(it.width, it.height)
            } ?: return false

            val maxResolutionSize = mediaResolutionProvider.processed.size
            // Pixel counts are compared, not the sides, e.g. 1920x1080 (2073600) exceeds 1280x720
            // (921600).
            return size.width * size.height <= maxResolutionSize.width * maxResolutionSize.height
        }

        /**
         * The flag is set and the tasks are cancelled before the thread is interrupted, so both
         * the loop and the running task stop.
         */
        override fun interrupt() {
            cancelled = true
            videoTrimTask?.cancel()
            mediaTrimTask?.cancel()
            super.interrupt()
        }

        override fun run() {
            // Naming: random name + item hashcode, so every video item has unique name
            val trimItems = ranges.map { item ->
                Pair(item, createOutputFile("${MediaFileNameHelper().generateName()}_${item.hashCode()}.mp4"))
            }

            // Any exception, including the one raised by a cancel, ends up as a Failure carrying
            // it as the reason.
            val videoRecords = runCatching {
                trimRecords(trimItems).map { editorSessionHelper.prepare(it) }
            }

            val trimResult: TrimResult = videoRecords.fold(
                onSuccess = { track -> TrimResult.Success(track, buildTrackInfoList()) },
                onFailure = { TrimResult.Failure(it as? Exception) },
            )

            // temporary files are not needed anymore
            trimItems.forEach {
                // The temporary files are deleted after prepare, whatever the result.
                it.second.delete()
            }

            // postValue is required because this runs on the worker thread and not on the main
            // thread. A cancelled thread posts nothing.
            if (!cancelled) {
                resultLiveData.postValue(ConsumableValue(trimResult))
            }
        }
    }

    companion object {
        private const val TAG = "VideoTrimmerViewModel"
    }
}
