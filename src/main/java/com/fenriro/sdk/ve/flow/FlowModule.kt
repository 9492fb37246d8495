/*
 * Registers the video editor flow's dependencies when a FlowModule subclass is constructed. Each
 * entry pairs a class, an optional name qualifier, a creation lambda or definition object and a
 * lifetime kind. single entries yield one instance shared by every consumer of the container.
 * factory entries build a fresh object on every lookup. Four view model factories are declared
 * with viewModel. The slideshow duration and PiP layout entries are the only inline ones
 * that pull another dependency (EditorConfig, Context) from the container through get().
 */
package com.fenriro.sdk.ve.flow

import com.fenriro.android.sdk.camera.CameraRecorder
import com.fenriro.sdk.core.AnalyticsClient
import com.fenriro.sdk.core.FrameSizeProvider
import com.fenriro.sdk.core.Releasable
import com.fenriro.sdk.core.ResolutionProvider
import java.util.Comparator
import unnamed.ActionsProvider
import unnamed.StorageSessionHelper
import unnamed.PlaybackFlags
import unnamed.CameraArEffectHandler
import unnamed.CameraHelper
import unnamed.CameraViewModel
import unnamed.CheckableThumbsHolder
import unnamed.EffectResourceManager
import unnamed.TextOnMaskViewModel
import unnamed.DraftSummaryFormatter
import unnamed.DraftNameGenerator
import unnamed.DurationFormatter2
import unnamed.TimeFormatter
import unnamed.EditorConfig
import unnamed.EditorStepHandler
import unnamed.ModelSource
import unnamed.EqualizerEffectsHandler
import unnamed.MediaStorage
import unnamed.MediaFileNameHelper
import unnamed.FileCacheManager
import unnamed.FileUriConverter
import unnamed.ItemFactoryDefinition
import unnamed.ItemRepository
import unnamed.ImageLoader
import unnamed.ImageLoaderFactory
import unnamed.MediaPlayerController
import unnamed.MusicDataExtractor
import unnamed.MusicEditorViewModel
import unnamed.MusicEditorConfig
import unnamed.ObjectEditorConfig
import unnamed.NameProvider
import unnamed.MuteMicConfig
import unnamed.ObjectEffectEditorViewModel
import unnamed.RecordingPresenter
import unnamed.SessionController
import unnamed.SlideshowVideoDurationProvider
import unnamed.FrameProvider
import unnamed.EffectProviderDefinition
import unnamed.ThumbnailSource
import unnamed.PipLayoutSource
import unnamed.TimelineViewProvider
import unnamed.TimerAnimationProvider
import unnamed.TimerClickHandler
import unnamed.TimerStateProvider
import unnamed.TrackProvider
import unnamed.TrimCallback
import unnamed.VideoEditorModule
import unnamed.VideoMaker
import unnamed.AudioPlayer
import unnamed.AudioPlayerFactory
import unnamed.FfmpegEqualizer
import unnamed.ProcessorFactory
import unnamed.ViewActions
import org.koin.core.qualifier.named
import org.koin.dsl.binds
import org.koin.androidx.viewmodel.dsl.viewModel

/**
 * Abstract, so only a subclass can be built; constructing one runs the init block, so all
 * registrations happen once per module instance.
 */
abstract class FlowModule : VideoEditorModule() {
    /**
     * Adapts EditorConfig to SlideshowVideoDurationProvider; FlowDefinitions'
     * SlideshowVideoDurationProviderDefinition builds it too, so it is internal rather than private.
     */
    internal class EditorConfigWrapper(
        private val editorConfig: EditorConfig
    ) : SlideshowVideoDurationProvider {
        /**
         * The property is read on every call rather than copied at construction, so the result
         * always reflects the held EditorConfig at call time.
         */
        override val durationMs: Long
            get() = editorConfig.slideShowSourceVideoDurationMs

        /**
         * Holds nothing to clear: the duration is read from the config on every call.
         */
        override fun clear(durationMs: Long?) = Unit
    }

    /**
     * Classes that appear more than once (DurationFormatter2, TimelineViewProvider) are told apart
     * only by name qualifiers, so a new entry with an already used class and qualifier pair would
     * target the same key as an existing one.
     */
    init {
        // Every definition is added to the module's root scope; view model factories are declared with viewModel.
        module.run { single<EditorFlow>(definition = FlowDefinitions.ExportTaskDefinition) }
        module.run { single<EffectResourceManager>(definition = FlowDefinitions.AssetCacheDefinition) }
        module.run { single<FlowActionHandler>(definition = FlowDefinitions.FlowActionHandlerDefinition) }
        module.run { single<CameraRecorder>(definition = FlowDefinitions.CameraEngineDefinition) }
        module.run { single<ResolutionProvider>(definition = FlowDefinitions.ResolutionProviderDefinition) }
        module.run { single<ThumbnailSource> { PipLayoutSource(get()) } }
        module.run { single<FrameSizeProvider>(definition = FlowDefinitions.CoreWrapperDefinition) }
        module.run { single<MuteMicConfig>(definition = DefaultSettingsDef) }
        module.run { single<FileCacheManager>(definition = FlowDefinitions.FileCacheManagerDefinition) }
        module.run { factory<DraftSummaryFormatter> { DraftNameGenerator() } }
        module.run { viewModel<VideoCreationViewModel>(definition = FlowEditorViewModelDef) }
        module.run {
            viewModel<CameraViewModel>(definition = PipVideoViewModelDefinition)
        }
        // ActionsProvider and ViewActions are Factory entries, so each consumer receives its own
        // instance.
        module.run { factory<ActionsProvider>(definition = ToolsProviderDef) }
        module.run { factory<ViewActions>(definition = FlowDefinitions.ViewActionsDefinition) }
        // Releasable is registered under its own type as a Single, so every lookup of Releasable
        // returns the same object.
        module.run { single<Releasable>(definition = FlowDefinitions.CoreDefaultDefinition) }
        // Five DurationFormatter2 entries differ only by qualifier and kind. The handsFree and
        // camera ones are Factory, so each consumer gets its own formatter. The musicTrimmer and
        // timeline ones are Single and shared, so any state inside them is seen by all their
        // users. A lookup needs one of these exact names to match any of them.
        module.run { factory<DurationFormatter2>(named("handsFreeTimelineDurationFormatter")) { TimeFormatter() } }
        module.run { factory<DurationFormatter2>(named("handsFreeTimerDurationFormatter")) { TimeFormatter() } }
        module.run { factory<DurationFormatter2>(named("cameraTimelineDurationFormatter")) { TimeFormatter() } }
        // Changing this entry from Single to Factory would stop the music trimmer's consumers from
        // sharing one formatter.
        module.run { single<DurationFormatter2>(named("musicTrimmerDurationFormatter")) { TimeFormatter() } }
        module.run { single<DurationFormatter2>(named("timelineDurationFormatter")) { TimeFormatter() } }
        module.run { single<TrackProvider>(definition = FlowDefinitions.TrackProviderDefinition) }
        module.run {
            // Like the other view models, this is a Factory, so each request creates a new
            // MusicEditorViewModel.
            viewModel<MusicEditorViewModel>(definition = MusicEditorViewModelDef)
        }
        module.run {
            viewModel<ObjectEffectEditorViewModel>(definition = TimelineViewModelDefinition)
        }
        // The music and trim helpers in this block are Factory entries, so none of them carries
        // state from one consumer to another.
        module.run { factory<MusicDataExtractor>(definition = ResourceProviderDef) }
        module.run { factory<EqualizerEffectsHandler>(definition = FlowDefinitions.EqualizerEffectsHandlerDefinition) }
        module.run { factory<TrimCallback>(definition = DefaultProviderDef) }
        module.run { factory<MediaPlayerController> { unnamed.MediaPlayerControllerImpl() } }
        // Two Single TimelineViewProvider instances exist, one per qualifier, so the music effect
        // and object effect timelines never share a provider object.
        module.run { single<TimelineViewProvider>(named("musicEffectTimelineViewProvider"), definition = DefaultServiceSingleDefinition) }
        module.run { single<TimelineViewProvider>(named("objectEffectTimelineViewProvider"), definition = ObjectEditorTimelineViewProviderSingleDefinition) }
        // SessionController is a Single, so every consumer in this container sees the same session
        // object.
        module.run { single<SessionController>(definition = FlowDefinitions.SessionControllerDefinition) }
        // The timer, recording and AR effect handlers are Factory entries, so two consumers
        // resolving them get separate instances.
        module.run { factory<TimerClickHandler>(definition = TimerClickHandlerFactoryDefinition) }
        module.run { factory<TimerStateProvider>(definition = TimerStateProviderFactoryDefinition) }
        module.run { factory<RecordingPresenter>(definition = DefaultPresenterDef) }
        module.run { factory<CameraArEffectHandler>(definition = FlowDefinitions.CameraArEffectHandlerDefinition) }
        // This is the only TimerAnimationProvider entry and it carries a qualifier, so a lookup
        // without the name voiceRecordTimerAnimationProvider does not match it.
        module.run { factory<TimerAnimationProvider>(named("voiceRecordTimerAnimationProvider")) { TimerAnimationProvider() } }
        module.run { factory<EditorStepHandler>(definition = FlowDefinitions.EditorStepHandlerDefinition) }
        // The repositories and providers from here to CameraSessionHelper are Singles, so any
        // state they hold persists across every consumer of this container.
        module.run { single<ItemRepository>(definition = FileStorageSingleDefinition) }
        module.run { single<ObjectEditorConfig>(definition = ObjectEditorConfigSingleDefinition) }
        module.run { single<NameProvider>(definition = NameProviderSingleDefinition) }
        module.run { single<CheckableThumbsHolder>(definition = MediaDataLoaderFactoryDefinition) }
        module.run { single<VideoMaker>(definition = TimelinePresenterDef) }
        module.run { single { unnamed.FfmpegExecutor(get()) } }
        module.run { single<unnamed.CameraSessionHelper> { StorageSessionHelper(get()) } }
        // Registered under the raw Comparator class with a qualifier, so consumers must request
        // Comparator with exactly this name. The lambda returns a StringComparator, and as a
        // Factory each lookup gets a new one.
        module.run { factory<Comparator<*>>(named("maskDirEffectsComparator"), definition = StringComparatorDef) }
        // get() resolves EditorConfig from the container when this Single is first created. The
        // wrapper then keeps that one EditorConfig for its whole life, so an EditorConfig must be
        // resolvable by then.
        module.run { single<SlideshowVideoDurationProvider> { EditorConfigWrapper(get()) } }
        module.run { single<CameraHelper>(definition = CameraSessionDef) }
        // The camera's picture-in-picture video source (CameraEngineDefinition passes it to the recorder).
        module.run { single<unnamed.PipProvider> { unnamed.PipProvider { unnamed.ExoPlayerPiPSource(it) } } }
        // MediaStorage and the analyticsInitializer entry are the only ones created at start.
        module.run { single<MediaStorage>(createdAtStart = true, definition = ExportPipelineDef) }
        // MediaFileNameHelper is a Single: the export, the session helper and the editor share one
        // name generator.
        module.run { single<MediaFileNameHelper> { MediaFileNameHelper() } }
        module.run { single<PlaybackFlags> { PlaybackFlags.DefaultPlaybackFlags } }
        // ImageLoader is a Factory, giving every caller an independent loader.
        module.run { factory<ImageLoader>(definition = ImageLoaderFactory) }
        module.run { single<ModelSource>(definition = FlowDefinitions.EffectsManagerDefinition) }
        module.run { single<FrameProvider>(definition = EffectProviderDefinition) }
        // FfmpegEqualizer is a Factory, so every request yields a separate processor.
        module.run { factory<FfmpegEqualizer>(definition = ProcessorFactory) }
        module.run { factory<AudioPlayer>(definition = AudioPlayerFactory) }
        // FileUriConverter, TextOnMaskViewModel, CameraSettingsStore and the analyticsTracker sink are Singles
        // shared by every consumer of this container; the sink has its own name, so the app's sender keeps
        // the unnamed AnalyticsClient entry.
        module.run { single<FileUriConverter>(definition = ItemFactoryDefinition) }
        module.run { factory<MusicEditorConfig>(definition = MusicEditorConfigDef) }
        module.run { single<TextOnMaskViewModel>(definition = ConfigHolderDef) }
        module.run { single(definition = AppContextDef) binds arrayOf(unnamed.CameraFacingManager::class, unnamed.CameraPreference::class) }
        module.run { single<AnalyticsClient>(named("analyticsTracker"), definition = FlowDefinitions.NoOpSinkDefinition) }
        // Resolving this qualified Unit entry runs EditorInitLambda, which starts the licence check
        // that attaches the analytics reporter. Like MediaStorage, it is created at start.
        module.run { single<Unit>(named("analyticsInitializer"), createdAtStart = true, definition = EditorInitLambda) }
    }
}
