/*
 * Holds the state of a music editing screen: a list of music and voice-record effects placed on a
 * video timeline, plus trimming, per-track volume, video volume and equalizer presets. Tracks
 * chosen in a picker go through addToTrackList. It reads each track's duration, finds a timeline
 * gap, adds the effect, and later replaces it with a copy carrying wave data. Voice recording runs
 * as follows: checkTrackLimit starts it, stopVoiceRecording measures it and keeps a pending
 * voiceRecord, and resetEditState turns that record into a track, while discardRecording deletes
 * the recorded file. Every view state change passes through onViewStateChanged, which resets the
 * player mode and seek strategy before observers see the new state. The fields startMs,
 * voiceRecord and volume are shared between these paths.
 */
package unnamed

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.ParcelUuid
import android.os.RemoteException
import android.os.Vibrator
import android.util.Log
import android.util.Range
import androidx.core.net.toFile
import androidx.core.net.toUri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.FrameSizeProvider
import com.fenriro.sdk.ve.media.WavWriter
import com.fenriro.sdk.ve.player.MusicEffect
import com.fenriro.sdk.ve.player.PlayerController
import com.fenriro.sdk.ve.player.SeekStrategy
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.UUID
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Most dependencies go to TimelineBaseViewModel, which owns the effect list, playerController,
 * timelineEditor and sessionHelperstorage used here. The rest are kept in private fields below.
 */
class MusicEditorViewModel internal constructor(
    playerManager: PlayerController,
    maskRenderFactory: ExportProfile,
    effectRepository: Timeline2,
    mediaSizeResolver: FrameSizeProvider,
    vibrator: Vibrator,
    timelineDurationFormatter: DurationFormatter2,
    sessionHelper: ExportStorage,
    contentResolver: ContentResolver,
    musicEditorConfig: MusicEditorConfig,
    editMusicPlayer: MediaPlayerController,
    trimmerDurationFormatter: DurationFormatter2,
    actionsProvider: ActionsProvider,
    trackDataValidator: FrameProvider,
    musicTrackProvider: HostedComponent<TrackData, androidx.fragment.app.Fragment>,
    musicDataExtractor: MusicDataExtractor,
    voiceRecorder: MediaRecorder,
    draftManager: ItemRepository,
    equalizer: FfmpegEqualizer,
    equalizerEffectsHandler: EqualizerEffectsHandler,
    confirmationDialogProvider: AlertDialogHost
) : TimelineBaseViewModel<MusicEffect>(
    contentResolver,
    playerManager,
    maskRenderFactory,
    effectRepository,
    sessionHelper,
    mediaSizeResolver,
    vibrator,
    timelineDurationFormatter
) {

    /**
     * Trim bounds in milliseconds, converted from the percentage range in onTrimRangeChanged.
     */
    internal val trimRange = MutableLiveData<LongRangeImpl>()
    /**
     * Preview position in milliseconds, converted from a percentage in updatePlayerPosition.
     */
    internal val playerPosition = MutableLiveData<Long>()
    /**
     * Effects as they were when setMusicEffectsInternal was last called. restoreInitialEffects writes them
     * back to drop later edits.
     */
    private var musicEffects = emptyList<MusicEffect>()
    /**
     * A finished recording that has not yet become a track. It is set only by a successful stop,
     * and is cleared by adding it to the track list, restarting or discarding.
     */
    private var voiceRecord: VoiceRecordInfo? = null
    private val voiceRecordingEvents = MutableLiveData<ConsumableValue<VoiceRecordingState>>()
    /**
     * Starts in EDIT_MUSIC. Observers read it only through viewStateData, so every change passes
     * through onViewStateChanged.
     */
    private val viewState = MutableLiveData(ViewState.EDIT_MUSIC)
    internal val viewStateData: LiveData<ViewState>
    /**
     * Holds true when back is pressed in EDIT_MUSIC, asking the screen to show a confirmation
     * dialog.
     */
    internal val dialogRequest = MutableLiveData<ConsumableValue<Boolean>>()
    /**
     * Timeline position at which recording started. restartVoiceRecording also seeks back to it.
     */
    private var startMs: Int = 0
    /**
     * The track last added by addToTrackList, or the existing effect with the same id.
     * createMusicPickerRequest uses it to prefill the picker.
     */
    private var lastAddedEffect: MusicEffect? = null
    private var recordingEndMs: Int = 0
    /**
     * The running equalizer job. applyEqualizerEffect cancels it before starting another, so only
     * one file transform runs at a time.
     */
    private var activeJob: Job? = null
    /**
     * Video volume saved by syncVolumeFromEditor. setVolume changes only the repository and
     * player, so restoreVideoVolume can return to this value and isVolumeChanged can compare
     * against it.
     */
    internal var volume: Float = 1.0f
    internal val volumeLiveData = MutableLiveData<Float>()

    internal val musicEditorConfig: MusicEditorConfig = musicEditorConfig

    internal val editMusicPlayer: MediaPlayerController = editMusicPlayer

    internal val trimmerDurationFormatter: DurationFormatter2 = trimmerDurationFormatter

    /**
     * Displayed in the list of Actions
     */
    private val actionsProvider: ActionsProvider = actionsProvider

    internal val trackDataValidator: FrameProvider = trackDataValidator

    private val musicTrackProvider: HostedComponent<TrackData, androidx.fragment.app.Fragment> = musicTrackProvider

    /**
     * Extracts wave data and duration of a track
     */
    private val musicDataExtractor: MusicDataExtractor = musicDataExtractor

    /**
     * The object that is used to record sound
     */
    private val voiceRecorder: MediaRecorder = voiceRecorder

    private val draftManager: ItemRepository = draftManager

    /**
     * Equalizer
     */
    private val equalizer: FfmpegEqualizer = equalizer

    private val equalizerEffectsHandler: EqualizerEffectsHandler = equalizerEffectsHandler

    private val confirmationDialogProvider: AlertDialogHost = confirmationDialogProvider

    private val maxTrackCount = musicEditorConfig.maxTrackCount

    private val equalizerPresetsLiveData = equalizerEffectsHandler.presets

    /**
     * Keeps the list as the restore snapshot and passes it to the base class and to
     * playerController.setMusicEffects. Then, on a background thread, it extracts wave data for
     * each effect whose waveData is null and applies each result on the main thread. For example, with three effects
     * of which one lacks wave data, only that one is extracted.
     */
    public override fun setMusicEffectsInternal(musicEffects: List<MusicEffect>) {
        this.musicEffects = musicEffects
        setEffectListInternal(musicEffects)
        playerController.setMusicEffects(musicEffects)
        viewModelScope.launch(Dispatchers.Default) {

            // The filter runs over the list passed in. getMusicEffectWithWaveData copies the wave
            // data onto the current version of each effect, so edits made during extraction are
            // kept.
            musicEffects.filter { it.waveData == null }.forEach {
                val effect = getMusicEffectWithWaveData(it)
                withContext(Dispatchers.Main) {
                    applyEffect(effect)
                }
            }
        }
    }

    /**
     * Wrapping viewState in a mediator makes every state change run onViewStateChanged before
     * observers of viewStateData are notified.
     */
    init {
        viewStateData = MediatorLiveData<ViewState>().apply {
            addSource(viewState) {
                onViewStateChanged(this, it)

            }
        }
    }

    /**
     * Player mode is reset and the seek strategy chosen before the value is set, so observers
     * reacting to the new state already see the player configured for it.
     */
    private fun onViewStateChanged(
        result: MediatorLiveData<ViewState>,
        it: ViewState
    ) {
        setPlaying(false)
        applySeekStrategy(it)
        result.setValue(it)
    }

    /**
     * The when is exhaustive over ViewState, so a new state must get a strategy here before the
     * code compiles.
     */
    private fun applySeekStrategy(state: ViewState) {
        // accurate seeking while recording voice, fast seeking otherwise
        val strategy = when (state) {
            ViewState.EDIT_MUSIC, ViewState.EDIT_VIDEO_VOLUME -> SeekStrategy.FAST
            ViewState.START_VOICE_RECORDING, ViewState.STOP_VOICE_RECORDING -> SeekStrategy.ACCURATE
        }
        playerController.setSeekStrategy(strategy)
    }

    fun prepareVoiceRecorder() {
        voiceRecorder.prepare()
    }

    /**
     * Returns a copy of the effect with the current composition transform. The same call is made
     * in applyEffect, addToTrackList and applyTrimRange.
     */
    fun withDefaultTransform(effect: MusicEffect): MusicEffect {
        return TrackBuilder.build(effect, timelineEditor.timeline.speedStack)
    }

    fun releaseRecorder() {
        voiceRecorder.release()
    }

    /**
     * TRACK and EFFECT actions narrow the picker target, and any other action uses ALL. The bundle
     * also carries the current effect's picker data (null when none was added) and the minimum
     * track length.
     */
    fun createMusicPickerRequest(context: Context, action: MusicAction): HostedComponent.UiState<TrackData>? {
        val target = when (action) {
            is MusicAction.Add -> ActionTarget.TRACK
            is MusicAction.Effects -> ActionTarget.EFFECT
            else -> ActionTarget.ALL
        }
        val bundle = ActionBundleFactory.create(
            target,
            lastAddedEffect?.let { TrackData(it.uuid.uuid, it.sourceTitle, it.sourceUri) },
            musicEditorConfig.minTrackDurationMs
        )
        return musicTrackProvider.prepareState(context, bundle)
    }

    /**
     * Checks run in order and the first match wins; null means adding is allowed. Example: with a
     * total of 10000 ms, a position of 8000 ms and a minimum of 3000 ms, 2000 < 3000 gives
     * NotEnoughSpace, even when a gap exists.
     */
    override fun currentMessage(): EditorMessage? {
        val startMs = currentPosition.value ?: 0
        return when {
            effects.size >= musicEditorConfig.maxTrackCount -> ErrorEvent.MaxTrackCount
            durationMsValue - startMs < musicEditorConfig.minTrackDurationMs -> EditorMessage.NotEnoughSpace
            occupiedTracks(
                effects,
                startMs.toLong(),
                musicEditorConfig.minTrackDurationMs
            ).isEmpty() -> EditorMessage.NoSpace
            else -> null
        }
    }

    /**
     * Drops unsaved edits by writing the snapshot from setMusicEffects back to the repository.
     */
    fun restoreInitialEffects() {
        timelineEditor.items = musicEffects
    }

    /**
     * Reverts a live change made by setVolume to the value saved by syncVolumeFromEditor.
     */
    fun restoreVideoVolume() {
        timelineEditor.volume = volume
        playerController.setVolume(volume)
    }

    /**
     * Passes the pending record's id to playerController.removeMusicEffect, deletes its file, seeks
     * back to startMs and re-enters START_VOICE_RECORDING. postValue lets this run from the background coroutine
     * in stopVoiceRecordingInternal.
     */
    fun restartVoiceRecording() {
        voiceRecord?.let {
            playerController.removeMusicEffect(it.id)
        }
        clearVoiceRecord()
        playerController.seekTo(startMs, false, false)
        viewState.postValue(ViewState.START_VOICE_RECORDING)

    }

    fun returnToMusicEditing() {
        viewState.postValue(ViewState.EDIT_MUSIC)
    }

    /**
     * Commits the current effects to the repository, then writes them, converted to engine
     * effects, to the session's music effects file.
     */
    fun saveMusicEffects() {
        timelineEditor.items = effects
        val outputFile = sessionHelperstorage.requireFile()
        val engineEffects = EffectConverter.toEffects(effects)
        FileSessionStore.setMusicEffects(outputFile, engineEffects)
    }

    fun initTimeline() {
        initializePlayer()
    }

    fun seekEditMusicPlayer(position: Float) {
        editMusicPlayer.seekTo(position.roundToInt())
    }

    /**
     * percent is 0 to 100 of the selected effect's duration. Example: 25 of 8000 ms gives 2000 ms.
     * With no selection the position is 0.
     */
    fun updatePlayerPosition(percent: Float) {
        val duration = selectedEffectData.value?.sourceDurationMs ?: 0L
        playerPosition.value = (percent * duration / 100).roundToLong()
    }

    /**
     * Bounds are percentages of the selected track's length. Example: 10 to 60 of 20000 ms stores
     * 2000 to 12000 ms, with fractions truncated by toLong.
     */
    fun onTrimRangeChanged(contentRange: Range<Float>) {
        editMusicPlayer.setContentRange(contentRange)
        val duration = selectedEffectData.value?.sourceDurationMs ?: 0L
        val start = contentRange.lower * duration / 100
        val end = contentRange.upper * duration / 100
        trimRange.value = LongRangeImpl(start.toLong(), end.toLong())
    }

    /**
     * Runs off the main thread because extracting the duration reads the file. Nothing is added
     * when no gap fits the minimum track length at the current position, or when the clipped
     * length is below that minimum. The effect is added first without wave data so it appears at
     * once; wave data is applied later.
     */
    fun addToTrackList(track: TrackData) {
        viewModelScope.launch(Dispatchers.Default) {
            val position = currentPosition.value ?: 0
            val startMs = position.toLong()
            val durationMs = musicDataExtractor.extractDurationMs(track.uri)
            val index =
                findTrackWithLatestEnd(effects, startMs, musicEditorConfig.minTrackDurationMs) ?: return@launch
            val existingEffect = effects.firstOrNull { it.uuid.uuid == track.id }
            // When the picked track's id is already on the timeline, the new effect gets a random
            // UUID so the two effects have different identifiers.
            val effectId = if (existingEffect != null) UUID.randomUUID() else track.id
            // The length returned by computeTrimEnd is used both as the timeline duration and for
            // the minimum-length check.
            val trimDuration =
                timeUntilNextEffect(index, startMs, durationMs)
            if (trimDuration < musicEditorConfig.minTrackDurationMs) return@launch
            val effect = MusicEffect(
                uuid = ParcelUuid(effectId),
                sourceUri = track.uri,
                effectDurationMs = trimDuration,
                startOnSourceMs = 0,
                startOnTimelineMs = startMs,
                volume = 1f,
                timelineIndex = index,
                playUri = track.uri,
                normalSpeedEffectDurationMs = trimDuration,
                sourceTitle = track.title,
                sourceDurationMs = durationMs,
                waveData = null,
                equalizer = null,
                type = TrackType.TRACK
            ).let { withDefaultTransform(it) }
            lastAddedEffect = existingEffect ?: effect

            withContext(Dispatchers.Main) {
                addTrackEffect(effect)
            }

            val effectWithWaveData = getMusicEffectWithWaveData(effect)
            withContext(Dispatchers.Main) {
                applyEffect(effectWithWaveData)
            }
        }
    }

    /**
     * Extracts wave data from playUri. It copies the data onto the effect's current version in
     * effects when one exists, so changes applied during the slow extraction are not overwritten
     * by the older copy passed in.
     */
    private suspend fun getMusicEffectWithWaveData(effect: MusicEffect): MusicEffect {
        val waveData = musicDataExtractor.extractRawData(effect.playUri, true)
        return (effects.firstOrNull { it.uuid == effect.uuid } ?: effect)
            .copy(waveData = waveData)
    }

    /**
     * Clears voiceRecord before launching, so a second call finds nothing to add. The record
     * becomes a VOICE track only when a gap is found and the clipped length reaches the minimum
     * voice duration; otherwise nothing is added.
     */
    private fun addVoiceRecordToTrackList() {
        val record = voiceRecord ?: return
        voiceRecord = null
        viewModelScope.launch(Dispatchers.Default) {
            // With earlier records titled vr-01 and vr-02, this yields vr-03; with none it yields
            // vr-01.
            val voiceTrackIndex = generateTrackName(
                "%02d",
                VR_PREFIX,
                "voice_record"
            )
            val uri = File(record.filePath).toUri()
            val waveData =
                musicDataExtractor.extractRawData(uri, true)
            val durationMs: Long = musicDataExtractor.extractDurationMs(uri)
            val startMs = record.startMs
            val index =
                findTrackWithLatestEnd(effects, startMs, musicEditorConfig.minVoiceRecordDurationMs)
            if (index != null) {
                val trimDuration = timeUntilNextEffect(index, startMs, durationMs)
                if (trimDuration >= musicEditorConfig.minVoiceRecordDurationMs) {
                    val effect = MusicEffect(
                        uuid = record.id,
                        sourceUri = uri,
                        effectDurationMs = trimDuration,
                        startOnSourceMs = 0,
                        startOnTimelineMs = startMs,
                        volume = 1f,
                        timelineIndex = index,
                        playUri = uri,
                        normalSpeedEffectDurationMs = trimDuration,
                        sourceTitle = voiceTrackIndex,
                        sourceDurationMs = durationMs,
                        waveData = waveData,
                        equalizer = null,
                        type = TrackType.VOICE
                    ).let { withDefaultTransform(it) }
                    withContext(Dispatchers.Main) {
                        addTrackEffect(effect)
                    }
                }
            }
        }
    }

    /**
     * The range is a percentage of the selected track's length. Example: 10 to 60 of 20000 ms
     * gives startOnSourceMs 2000 and a duration of 10000, which timeUntilNextEffect clips against
     * the timeline before it is stored as normalSpeedEffectDurationMs. The result is applied,
     * selected and passed to playerController.addMusicEffect.
     */
    fun applyTrimRange(range: Range<Float>) {
        val value = selectedEffectData.value ?: return
        val start = range.lower * value.sourceDurationMs / 100
        val duration = (range.upper * value.sourceDurationMs / 100 - start).roundToLong()
        val trimEnd = timeUntilNextEffect(value.timelineIndex, value.startOnTimelineMs, duration)
        val effect = value.copy(
            startOnSourceMs = start.roundToLong(),
            normalSpeedEffectDurationMs = trimEnd
        ).let { withDefaultTransform(it) }
        applyEffect(effect)
        selectEffect(effect)
        playerController.addMusicEffect(effect)
    }

    override fun trackCount(): Int = maxTrackCount

    /**
     * startMs is captured on the caller's thread before launching. Any exception from
     * playerController.setMuted or start posts RecordingFailed, is reported and discards the
     * recording.
     */
    private fun startVoiceRecordingInternal() {
        startMs = currentPosition.value ?: 0
        viewModelScope.launch(Dispatchers.Default + CoroutineExceptionHandler { _, exception ->
            editorMessages.postValue(ConsumableValue(ErrorEvent.RecordingFailed))
            reportRecordingError(exception)
            discardRecording()
        }) {
            playerController.setMuted(true)
            voiceRecorder.start()
        }
    }

    /**
     * Failures while stopping post RecordingInterrupted and discard the recording. A recording shorter than
     * the voice minimum is restarted. Otherwise the file becomes the pending voiceRecord and a
     * preview effect is passed to the player.
     */
    private fun stopVoiceRecordingInternal() {
        viewModelScope.launch(Dispatchers.Default + CoroutineExceptionHandler { _, exception ->
            editorMessages.postValue(ConsumableValue(ErrorEvent.RecordingInterrupted))
            reportStopError(exception)
            discardRecording()
        }) {
            voiceRecorder.stop()
            playerController.setMuted(false)
            recordingEndMs = currentPosition.value ?: 0
            // Both ends are converted with the composition transform, so the length is checked in
            // engine time rather than timeline position. Example: ends mapping to 1000 and 1500 ms
            // give 500 ms, which fails a 1000 ms minimum.
            val speedEffects = timelineEditor.timeline.speedStack
            val startEngineMs = EffectTiming.computeEffectiveDuration(speedEffects, startMs.toLong())
            val recordedDuration =
                EffectTiming.computeEffectiveDuration(speedEffects, recordingEndMs.toLong()) - startEngineMs
            if (recordedDuration < musicEditorConfig.minVoiceRecordDurationMs) {
                editorMessages.postValue(ConsumableValue(ErrorEvent.TrimLimit))
                restartVoiceRecording()
            } else {
                val recordFile = requireNotNull(voiceRecorder.getFile())
                val record = VoiceRecordInfo(
                    ParcelUuid(UUID.randomUUID()),
                    startMs.toLong(),
                    recordingEndMs.toLong(),
                    recordFile.absolutePath
                )

                // The recorded samples get a WAV header with the recording sample rate and channel
                // count before the file is used as an effect source.
                WavWriter.writeWav(
                    recordFile,
                    recordFile.readBytes(),
                    RecordingParams.getChannelCount(),
                    RecordingParams.getAudioSampleRate()
                )
                withContext(Dispatchers.Main) {
                    voiceRecord = record
                }

                // This preview effect is not added to effects; the track is created later by
                // addVoiceRecordToTrackList when resetEditState runs.
                record.let {
                    val effectUri = Uri.fromFile(recordFile)
                    val effect = MusicEffect(
                        uuid = it.id,
                        sourceUri = effectUri,
                        effectDurationMs = recordedDuration,
                        startOnSourceMs = 0,
                        startOnTimelineMs = it.startMs,
                        volume = 1f,
                        timelineIndex = 0,
                        playUri = effectUri,
                        normalSpeedEffectDurationMs = recordedDuration,
                        sourceTitle = EMPTY_STRING,
                        sourceDurationMs = recordedDuration,
                        waveData = null,
                        equalizer = null,
                        type = TrackType.VOICE
                    )
                    playerController.addMusicEffect(effect)
                }
            }
        }
    }

    /**
     * Does nothing when no effect is selected; applyEffect also updates the player.
     */
    fun setSelectedEffectVolume(volume: Float) {
        val effect = selectedEffectData.value ?: return
        applyEffect(effect.copy(volume = volume))
    }

    /**
     * Converts a millisecond value to a fraction of the selected effect's length. Example: 2000 of
     * 8000 gives 0.25. With no selection or a zero length the result is 0.
     */
    fun toPlaybackFraction(value: Long): Float {
        val duration = currentEffect?.sourceDurationMs?.toFloat() ?: 0f
        return if (duration > 0f) value / duration else 0f
    }

    override fun canRemove(effect: MusicEffect) = true

    /**
     * Starts recording only when at least the minimum voice duration remains after the current
     * position. Example: with a total of 10000 ms, a position of 9500 ms and a minimum of 1000 ms,
     * it posts TrimLimit instead.
     */
    fun checkTrackLimit() {
        val position = currentPosition.value ?: 0
        if (durationMsValue - position < musicEditorConfig.minVoiceRecordDurationMs) {
            editorMessages.value = ConsumableValue(ErrorEvent.TrimLimit)
        } else {
            setPlaying(true)
            startVoiceRecordingInternal()
            voiceRecordingEvents.value = ConsumableValue(VoiceRecordingState(true, position))
        }
    }

    fun getVoiceRecordingEvents(): LiveData<ConsumableValue<VoiceRecordingState>> {
        return voiceRecordingEvents
    }

    /**
     * Actions from [actionsProvider] as action items
     *
     * @return actions list
     */
    fun buildActionItems(): List<ActionItem> = actionsProvider.getActions().map { ActionItem(it, true) }

    /**
     * The state change comes first, so the mediator sets accurate seeking before the recorder is
     * stopped in the background.
     */
    fun stopVoiceRecording() {
        setViewState(ViewState.STOP_VOICE_RECORDING)
        val position = currentPosition.value ?: 0
        voiceRecordingEvents.value = ConsumableValue(VoiceRecordingState(false, position))
        stopVoiceRecordingInternal()
    }

    /**
     * Filters actions based on item type
     *
     * @param musicEffect
     * @return list of filtered actions
     */
    fun getAvailableActions(musicEffect: MusicEffect?): List<MusicAction> {
        return when (musicEffect?.type) {
            TrackType.TRACK -> {
                listOf(MusicAction.Edit(), MusicAction.Delete())
            }
            TrackType.VOICE -> {
                listOf(MusicAction.Voice(), MusicAction.Edit(), MusicAction.Delete())
            }
            else -> {
                listOf()
            }
        }
    }

    fun getDialogRequest(): LiveData<ConsumableValue<Boolean>> {
        return dialogRequest
    }

    /**
     * Returns whether the base class accepted the effect. The player receives the transformed
     * effect only on success, which keeps it in step with the effect list.
     */
    fun applyEffect(effect: MusicEffect): Boolean {
        val effectWithTranform = withDefaultTransform(effect)

        val isApllied = this.replaceEffect(effectWithTranform)
        // apply effect to the player
        if (isApllied) {
            playerController.addMusicEffect(effectWithTranform)
        }
        return isApllied
    }

    fun getConfirmationDialogProvider() = confirmationDialogProvider

    fun getEditMusicPlayer() = editMusicPlayer

    /**
     * The voice effect presets the equalizer dialog lists, the first one being "no effect".
     */
    internal val equalizerPresets: LiveData<List<CheckableEffect>>
        get() = equalizerPresetsLiveData

    fun getVolumeLiveData(): LiveData<List<CheckableEffect>> {
        return equalizerPresetsLiveData
    }

    fun getSavedVolume(): Float = volume

    /**
     * Minimum track length as a fraction of the selected track. Example: 3000 of 12000 ms gives
     * 0.25. It returns 0 when there is no selection or the track is not longer than the minimum.
     */
    fun getTrimLimitFraction(): Float {
        val volumeSource = selectedEffectData.value ?: return 0f
        if (musicEditorConfig.minTrackDurationMs < volumeSource.sourceDurationMs) {
            return musicEditorConfig.minTrackDurationMs.toFloat() / volumeSource.sourceDurationMs
        }
        return 0f
    }

    fun getMusicEditorConfig() = musicEditorConfig

    /**
     * Stops recording automatically once the reported position reaches the end of the timeline.
     */
    override fun onVolume(position: Int) {
        super.onVolume(position)
        if (position >= durationMsValue && isRecording()) {
            stopVoiceRecording()
        }
    }

    fun getTrimRange(): LiveData<LongRangeImpl> {
        return trimRange
    }

    fun getPlayerPosition(): LiveData<Long> = playerPosition

    fun getTrackDataValidator() = trackDataValidator

    fun getTrimmerDurationFormatter() = trimmerDurationFormatter

    /**
     * Recording is stopped before playback pauses, so a pause always ends an active recording.
     */
    override fun stopPlayback() {
        if (isRecording()) {
            stopVoiceRecording()
        }
        super.stopPlayback()
    }

    fun getVideoVolumeData(): LiveData<Float> = volumeLiveData

    fun getViewStateData(): LiveData<ViewState> = viewStateData

    /**
     * The default item maps to a null preset, as does a provider that is not an AudioFilter.
     * The handler's selection is updated first, then the audio file is processed.
     */
    fun applyCheckableEffect(checkableEffect: CheckableEffect) {
        val effect = currentEffect ?: return
        val preset = if (checkableEffect.effect.provider == null) null else (checkableEffect.effect.provider
            ?.provide() as? AudioFilter)
        equalizerEffectsHandler.applyPreset(preset)
        applyEqualizerEffect(effect, preset)
    }

    /**
     * In EDIT_MUSIC back asks for confirmation. In EDIT_VIDEO_VOLUME it returns to music editing.
     * While recording it stops the recording, and in the other recording cases it discards the
     * recording.
     */
    fun handleBackPress() {
        when (viewStateData.value) {
            ViewState.EDIT_MUSIC -> {
                setPlaying(false)
                dialogRequest.value = ConsumableValue(true)
            }
            ViewState.START_VOICE_RECORDING -> {
                if (isRecording()) {
                    stopVoiceRecording()
                    setPlaying(false)
                    setViewState(ViewState.STOP_VOICE_RECORDING)
                } else {
                    discardRecording()
                }
            }
            ViewState.EDIT_VIDEO_VOLUME -> {
                returnToMusicEditing()
            }
            ViewState.STOP_VOICE_RECORDING -> {
                discardRecording()
            }
            null -> {}
        }
    }

    fun setViewState(viewState: ViewState) {
        this.viewState.value = viewState
    }

    /**
     * The file is deleted before the field is cleared, and nothing happens when no record is
     * pending.
     */
    private fun clearVoiceRecord() {
        voiceRecord?.let { deleteOutputFile(it) }
        voiceRecord = null
    }

    /**
     * Only a RuntimeException from delete is caught; it posts RecordingCancelled with setValue, so this
     * must run on the main thread.
     */
    private fun deleteOutputFile(record: VoiceRecordInfo) {
        try {
            File(record.filePath).delete()
        } catch (e: RuntimeException) {
            editorMessages.setValue(ConsumableValue(ErrorEvent.RecordingCancelled))
            Log.w(TAG, e)
            logError(e, "Deleting the output file caused an exception")
        }
    }

    internal fun hasPendingVoiceRecord() = voiceRecord != null

    internal fun isRecording() = voiceRecorder.isActive

    /**
     * Only effects whose source path contains tag are counted. The highest title is compared as a
     * string, and the text after prefix is parsed as its number; the zero padding from format
     * keeps string and numeric order the same for two-digit numbers.
     */
    private fun generateTrackName(format: String, prefix: String, tag: String): String {
        // number of the last record with the given tag in its path
        val maxId =
            effects.filter { it.sourceUri.path?.contains(tag) == true }
                .maxByOrNull { it.sourceTitle }
                ?.let { lastRecord ->
                    lastRecord.sourceTitle.substringAfter(prefix).toInt()
                }

        val id = maxId?.plus(1) ?: 1

        return prefix + format.format(id)
    }

    /**
     * Keeps the equalizer handler's selected preset in step with the newly selected track.
     */
    override fun selectEffect(effect: MusicEffect) {
        super.selectEffect(effect)
        equalizerEffectsHandler.selectPreset(effect.equalizer)
    }

    /**
     * The selected effect's identifier goes to playerController.removeMusicEffect before the base
     * class removes it from the list.
     */
    override fun removeSelected() {
        val effect = currentEffect ?: return
        playerController.removeMusicEffect(effect.uuid)
        super.removeSelected()
    }

    fun cancelPendingJob() {
        activeJob?.cancel()
    }

    /**
     * Appends to the list and passes the effect to playerController.addMusicEffect. Callers decide
     * the position through timelineIndex.
     */
    private fun addTrackEffect(effect: MusicEffect) {
        setEffectListInternal(effects + effect)

        playerController.addMusicEffect(effect)
    }

    override fun supportsTrimming() = true

    /**
     * Example: with offset 1, an effect at index 3 moves to 2.
     */
    override fun trimEffects(
        offset: Int,
        effects: List<MusicEffect>
    ): List<MusicEffect> = effects.map { it.copy(timelineIndex = it.timelineIndex - offset) }

    /**
     * Applies a live video volume without touching the saved volume field.
     */
    fun setVolume(volume: Float) {
        timelineEditor.volume = volume
        playerController.setVolume(volume)
        volumeLiveData.value = volume
    }

    /**
     * Passes [intent] received by [hostFragment] to the music track provider
     *
     * @param hostFragment
     * @param block consumes the resulting track
     */
    fun startIntentDispatch(
        hostFragment: WeakReference<androidx.fragment.app.Fragment>,
        intent: Intent,
        block: (TrackData) -> Unit
    ) {
        musicTrackProvider.dispatchIntent(hostFragment, intent, block)
    }

    companion object {
        private const val EMPTY_STRING = ""
        private const val TAG = "MusicEditorViewModel"
        /**
         * Prefix of voice track titles; generateTrackName parses the number after it.
         */
        private const val VR_PREFIX = "vr-"
    }

    /**
     * Deletes any pending file, releases the recorder and returns to EDIT_MUSIC. postValue lets it
     * run from background error handlers.
     */
    fun discardRecording() {
        clearVoiceRecord()
        releaseRecorder()
        viewState.postValue(ViewState.EDIT_MUSIC)
    }

    /**
     * Takes the repository's current video volume as the saved baseline for restoreVideoVolume and
     * isVolumeChanged.
     */
    fun syncVolumeFromEditor() {
        volume = timelineEditor.volume
        volumeLiveData.value = volume
    }

    fun isVolumeChanged(): Boolean = timelineEditor.volume != volume

    /**
     * The recorder is released before the pending record is turned into a track, then the screen
     * returns to music editing.
     */
    fun resetEditState() {
        releaseRecorder()
        if (hasPendingVoiceRecord()) {
            addVoiceRecordToTrackList()
        }
        setViewState(ViewState.EDIT_MUSIC)
    }

    /**
     * Example: a 20000 ms track trimmed from 10 to 20 keeps 2000 ms, which fails a 3000 ms
     * minimum. With no selection it returns false.
     */
    fun isTrimLongEnough(range: Range<Float>): Boolean {
        val source = selectedEffectData.value ?: return false
        val start = source.sourceDurationMs * range.lower / 100f
        val end = source.sourceDurationMs * range.upper / 100f
        return (end - start) >= musicEditorConfig.minTrackDurationMs
    }

    /**
     * Sets SeekStrategy.ACCURATE on the player and empties the effect list.
     */
    fun stopRecordingAndReset() {
        playerController.setSeekStrategy(SeekStrategy.ACCURATE)
        setEffectListInternal(emptyList())
    }

    fun attachHostFragment(hostFragment: WeakReference<androidx.fragment.app.Fragment>) {
        musicTrackProvider.attachHost(hostFragment)
    }

    /**
     * Maps exception types to report messages; exceptions of any other type are not reported here.
     */
    private fun reportRecordingError(exception: Throwable) {
        when (exception) {
            is IllegalArgumentException -> logError(
                exception,
                "Set null or wrong AudioAttributes in AudioRecord " +
                        "or set null or wrong AudioFormat " +
                        "in AudioRecord " +
                        "or set wrong  audio source " +
                        "in AudioRecord " +
                        "or set invalid buffer size in AudioRecord " +
                        "or session ID in AudioRecord " +
                        "or unsupported channel configuration in AudioRecord " +
                        "or unsupported deprecated configuration in AudioRecord " +
                        "or set invalid audio source in AudioRecord " +
                        "or set invalid sample rate in AudioRecord " +
                        "or Unsupported sample encoding " +
                        "(Should be ENCODING_PCM_8BIT, ENCODING_PCM_16BIT, or ENCODING_PCM_FLOAT) " +
                        "or no valid capture preset in AudioAttributes argument in AudioRecord"
            )
            is UnsupportedOperationException -> logError(
                exception,
                "Parameters set on the AudioRecord.Builder is incompatible, or they are not supported by the device, or the device was not available."
            )
            is IllegalStateException -> logError(
                exception,
                "startRecording() called on an uninitialized AudioRecord or stop() called on an uninitialized AudioRecord."
            )
            is RemoteException -> logError(
                exception,
                "Error talking to AudioService when handling full submix volume."
            )
            is IOException -> logError(
                exception,
                "Error occurs when AudioRecord tried to get active micriphones."
            )
        }
    }

    private fun reportStopError(exception: Throwable) {
        when (exception) {
            is IllegalStateException -> logError(
                exception,
                "stop() called on an uninitialized AudioRecord."
            )
        }
    }

    /**
     * The when blocks in applySeekStrategy and handleBackPress are exhaustive over these values,
     * so a new value must be handled there.
     */
    enum class ViewState {
        EDIT_MUSIC,
        START_VOICE_RECORDING,
        STOP_VOICE_RECORDING,
        EDIT_VIDEO_VOLUME
    }

    /**
     * With a null preset the original file is used. Otherwise the filtered audio goes to a
     * transformed_ copy in the draft storage directory, and the original is kept when the filter
     * reports failure. Only playUri changes, so sourceUri still points at the unfiltered file for
     * the next preset.
     */
    private fun applyEqualizerEffect(
        effect: MusicEffect,
        preset: AudioFilter?
    ) {
        cancelPendingJob()
        activeJob = viewModelScope.launch(Dispatchers.Default) {
            val input = effect.sourceUri.toFile()
            var output: File = input
            if (preset != null) {
                output = File(
                    draftManager.getStorageProvider().directory,
                    "transformed_" + input.name
                ).apply {
                    // Any earlier transformed file for the same input is replaced, so the filter
                    // always writes into a fresh empty file.
                    if (exists()) delete()
                    createNewFile()
                }
                if (!equalizer.applyAudioFilter(input, output, preset.getFilterDescription())) {
                    output = input
                }
            }
            withContext(Dispatchers.Main) {
                applyEffect(
                    effect.copy(playUri = output.toUri(), equalizer = preset)
                )
            }
        }
    }
}

/**
 * Presets as the equalizer dialog's list adapter takes them: a new list on every change, because a
 * ListAdapter skips a list it already holds.
 */
internal fun LiveData<List<CheckableEffect>>.adapt(): LiveData<List<CheckableEffect>> =
    Transformations.map(this) { it.toList() }
