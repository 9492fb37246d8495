/*
 * Registers the video editor flow's dependencies when a FlowModule subclass is constructed. Each
 * entry pairs a class, an optional name qualifier, a creation lambda, a lifetime kind and an
 * options value. Kind.Single entries yield one instance shared by every consumer of the container.
 * Kind.Factory entries build a fresh object on every lookup. Four view model factories are also
 * flagged as view models right after they are added. The slideshow duration entry is the only one
 * that pulls another dependency, EditorConfig, from the container through get().
 */
package com.fenriro.sdk.ve.flow

import com.fenriro.android.sdk.camera.CameraRecorder
import com.fenriro.sdk.core.AnalyticsTracker
import com.fenriro.sdk.core.FrameSizeProvider
import com.fenriro.sdk.core.Releasable
import com.fenriro.sdk.core.ResolutionProvider
import java.util.Comparator
import unnamed.ActionsProvider
import unnamed.AppContextProvider
import unnamed.AspectRatioProvider
import unnamed.AudioFocusHandler
import org.koin.core.definition.BeanDefinition
import unnamed.CameraArEffectHandler
import unnamed.CameraController
import unnamed.CameraViewModel
import unnamed.CheckableThumbsHolder
import unnamed.ClipRepository
import unnamed.ConfigHolder
import unnamed.DraftSummaryFormatter
import unnamed.DurationFormatter2
import unnamed.EditorConfig
import unnamed.EditorStepHandler
import unnamed.EffectCallback
import unnamed.EffectsManager
import unnamed.EqualizerEffectsHandler
import unnamed.ExportPipeline
import unnamed.ExportStateRepository
import unnamed.FileCacheManager
import unnamed.FileStorage
import unnamed.ItemRepository
import org.koin.core.definition.Kind
import unnamed.MediaDataLoader
import unnamed.MediaPlayerController
import unnamed.ModelSource
import unnamed.MusicDataExtractor
import unnamed.MusicEditorViewModel
import unnamed.MusicTrackLoader
import unnamed.NameProvider
import unnamed.ObjectEffectEditorViewModel
import unnamed.RecordingPresenter
import unnamed.SessionController
import unnamed.SlideShowDurationProvider
import unnamed.ThumbnailManager
import unnamed.ThumbnailSource
import unnamed.TimelineViewProvider
import unnamed.TimerAnimationProvider
import unnamed.TimerClickHandler
import unnamed.TimerStateProvider
import unnamed.TrackProvider
import unnamed.TrimCallback
import unnamed.VideoEditorModule
import unnamed.VideoMaker
import unnamed.VideoPlayer
import unnamed.VideoProcessor
import unnamed.ViewActions
import unnamed.addDefinition
import unnamed.emptyTypes
import org.koin.core.qualifier.named
import unnamed.setIsViewModel

/**
 * Abstract, so only a subclass can be built; constructing one runs the init block, so all
 * registrations happen once per module instance.
 */
abstract class FlowModule : VideoEditorModule() {
    /**
     * Adapts EditorConfig to SlideShowDurationProvider; being private, it is reachable only
     * through the SlideShowDurationProvider definition in init.
     */
    private class EditorConfigWrapper(
        private val editorConfig: EditorConfig
    ) : SlideShowDurationProvider {
        /**
         * The property is read on every call rather than copied at construction, so the result
         * always reflects the held EditorConfig at call time.
         */
        override fun durationMs(): Long =
            editorConfig.slideShowSourceVideoDurationMs
    }

    /**
     * Classes that appear more than once (DurationFormatter2, TimelineViewProvider) are told apart
     * only by name qualifiers, so a new entry with an already used class and qualifier pair would
     * target the same key as an existing one.
     */
    init {
        // Every definition is added to the module's root scope; view model factories are marked after being added.
        module.run { addDefinition(definitions, BeanDefinition(rootScope, EditorFlowManager::class, null, { EditorFlowManager() }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, ClipRepository::class, null, { ClipRepository() }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, FlowRouter::class, null, { FlowRouter() }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        // CameraRecorder is the only Single whose first options flag is true; keep both flags as
        // they are when moving or copying this entry.
        module.run { addDefinition(definitions, BeanDefinition(rootScope, CameraRecorder::class, null, { CameraRecorder() }, Kind.Single, emptyTypes(), makeOptions(true, false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, ResolutionProvider::class, null, { ResolutionProvider() }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, ThumbnailSource::class, null, { ThumbnailSource() }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, FrameSizeProvider::class, null, { FrameSizeProvider() }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, FlowConfig::class, null, { FlowConfig() }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, FileCacheManager::class, null, { FileCacheManager() }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        // From here, Factory entries use the one-argument makeOptions form, while Single entries
        // keep the two-argument form.
        module.run { addDefinition(definitions, BeanDefinition(rootScope, DraftSummaryFormatter::class, null, { DraftSummaryFormatter() }, Kind.Factory, emptyTypes(), makeOptions(false))) }
        module.run {
            // The definition is held in a local so the very same object goes to addDefinition and
            // then to setIsViewModel; building a second BeanDefinition for the marking call would
            // leave the registered one unmarked.
            val definition = BeanDefinition(rootScope, VideoCreationViewModel::class, null, { VideoCreationViewModel() }, Kind.Factory, emptyTypes(), makeOptions(false))
            addDefinition(definitions, definition)
            // Marking follows registration; the other three view model blocks repeat this pattern
            // exactly.
            setIsViewModel(definition)
        }
        module.run {
            val definition = BeanDefinition(rootScope, CameraViewModel::class, null, { CameraViewModel() }, Kind.Factory, emptyTypes(), makeOptions(false))
            addDefinition(definitions, definition)
            setIsViewModel(definition)
        }
        // ActionsProvider and ViewActions are Factory entries, so each consumer receives its own
        // instance.
        module.run { addDefinition(definitions, BeanDefinition(rootScope, ActionsProvider::class, null, { ActionsProvider() }, Kind.Factory, emptyTypes(), makeOptions(false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, ViewActions::class, null, { ViewActions() }, Kind.Factory, emptyTypes(), makeOptions(false))) }
        // Releasable is registered under its own type as a Single, so every lookup of Releasable
        // returns the same object.
        module.run { addDefinition(definitions, BeanDefinition(rootScope, Releasable::class, null, { Releasable() }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        // Five DurationFormatter2 entries differ only by qualifier and kind. The handsFree and
        // camera ones are Factory, so each consumer gets its own formatter. The musicTrimmer and
        // timeline ones are Single and shared, so any state inside them is seen by all their
        // users. A lookup needs one of these exact names to match any of them.
        module.run { addDefinition(definitions, BeanDefinition(rootScope, DurationFormatter2::class, named("handsFreeTimelineDurationFormatter"), { DurationFormatter2() }, Kind.Factory, emptyTypes(), makeOptions(false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, DurationFormatter2::class, named("handsFreeTimerDurationFormatter"), { DurationFormatter2() }, Kind.Factory, emptyTypes(), makeOptions(false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, DurationFormatter2::class, named("cameraTimelineDurationFormatter"), { DurationFormatter2() }, Kind.Factory, emptyTypes(), makeOptions(false))) }
        // Changing this entry from Single to Factory would stop the music trimmer's consumers from
        // sharing one formatter.
        module.run { addDefinition(definitions, BeanDefinition(rootScope, DurationFormatter2::class, named("musicTrimmerDurationFormatter"), { DurationFormatter2() }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, DurationFormatter2::class, named("timelineDurationFormatter"), { DurationFormatter2() }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, TrackProvider::class, null, { TrackProvider() }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        module.run {
            // Like the other view models, this is a Factory, so each request creates a new
            // MusicEditorViewModel.
            val definition = BeanDefinition(rootScope, MusicEditorViewModel::class, null, { MusicEditorViewModel() }, Kind.Factory, emptyTypes(), makeOptions(false))
            addDefinition(definitions, definition)
            setIsViewModel(definition)
        }
        module.run {
            val definition = BeanDefinition(rootScope, ObjectEffectEditorViewModel::class, null, { ObjectEffectEditorViewModel() }, Kind.Factory, emptyTypes(), makeOptions(false))
            addDefinition(definitions, definition)
            setIsViewModel(definition)
        }
        // The music and trim helpers in this block are Factory entries, so none of them carries
        // state from one consumer to another.
        module.run { addDefinition(definitions, BeanDefinition(rootScope, MusicDataExtractor::class, null, { MusicDataExtractor() }, Kind.Factory, emptyTypes(), makeOptions(false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, EqualizerEffectsHandler::class, null, { EqualizerEffectsHandler() }, Kind.Factory, emptyTypes(), makeOptions(false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, TrimCallback::class, null, { TrimCallback() }, Kind.Factory, emptyTypes(), makeOptions(false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, MediaPlayerController::class, null, { MediaPlayerController() }, Kind.Factory, emptyTypes(), makeOptions(false))) }
        // Two Single TimelineViewProvider instances exist, one per qualifier, so the music effect
        // and object effect timelines never share a provider object.
        module.run { addDefinition(definitions, BeanDefinition(rootScope, TimelineViewProvider::class, named("musicEffectTimelineViewProvider"), { TimelineViewProvider() }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, TimelineViewProvider::class, named("objectEffectTimelineViewProvider"), { TimelineViewProvider() }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        // SessionController is a Single, so every consumer in this container sees the same session
        // object.
        module.run { addDefinition(definitions, BeanDefinition(rootScope, SessionController::class, null, { SessionController() }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        // The timer, recording and AR effect handlers are Factory entries, so two consumers
        // resolving them get separate instances.
        module.run { addDefinition(definitions, BeanDefinition(rootScope, TimerClickHandler::class, null, { TimerClickHandler() }, Kind.Factory, emptyTypes(), makeOptions(false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, TimerStateProvider::class, null, { TimerStateProvider() }, Kind.Factory, emptyTypes(), makeOptions(false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, RecordingPresenter::class, null, { RecordingPresenter() }, Kind.Factory, emptyTypes(), makeOptions(false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, CameraArEffectHandler::class, null, { CameraArEffectHandler() }, Kind.Factory, emptyTypes(), makeOptions(false))) }
        // This is the only TimerAnimationProvider entry and it carries a qualifier, so a lookup
        // without the name voiceRecordTimerAnimationProvider does not match it.
        module.run { addDefinition(definitions, BeanDefinition(rootScope, TimerAnimationProvider::class, named("voiceRecordTimerAnimationProvider"), { TimerAnimationProvider() }, Kind.Factory, emptyTypes(), makeOptions(false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, EditorStepHandler::class, null, { EditorStepHandler() }, Kind.Factory, emptyTypes(), makeOptions(false))) }
        // The repositories and providers from here to AspectRatioProvider are Singles, so any
        // state they hold persists across every consumer of this container.
        module.run { addDefinition(definitions, BeanDefinition(rootScope, ItemRepository::class, null, { ItemRepository() }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, ModelSource::class, null, { ModelSource() }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, NameProvider::class, null, { NameProvider() }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, CheckableThumbsHolder::class, null, { CheckableThumbsHolder() }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, VideoMaker::class, null, { VideoMaker() }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, EffectCallback::class, null, { EffectCallback() }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, AspectRatioProvider::class, null, { AspectRatioProvider() }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        // Registered under the raw Comparator class with a qualifier, so consumers must request
        // Comparator with exactly this name. The lambda returns a StringComparator, and as a
        // Factory each lookup gets a new one.
        module.run { addDefinition(definitions, BeanDefinition(rootScope, Comparator::class, named("maskDirEffectsComparator"), { StringComparator() }, Kind.Factory, emptyTypes(), makeOptions(false))) }
        // get() resolves EditorConfig from the container when this Single is first created. The
        // wrapper then keeps that one EditorConfig for its whole life, so an EditorConfig must be
        // resolvable by then.
        module.run { addDefinition(definitions, BeanDefinition(rootScope, SlideShowDurationProvider::class, null, { EditorConfigWrapper(get()) }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, CameraController::class, null, { CameraController() }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        // ExportPipeline and the analyticsInitializer entry are the only ones whose second options
        // flag is true.
        module.run { addDefinition(definitions, BeanDefinition(rootScope, ExportPipeline::class, null, { ExportPipeline() }, Kind.Single, emptyTypes(), makeOptions(false, true))) }
        // ExportStateRepository is a Single, so export state written by one consumer is visible to
        // every other consumer that resolves it.
        module.run { addDefinition(definitions, BeanDefinition(rootScope, ExportStateRepository::class, null, { ExportStateRepository() }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, AudioFocusHandler::class, null, { AudioFocusHandler() }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        // MediaDataLoader is a Factory, giving every caller an independent loader.
        module.run { addDefinition(definitions, BeanDefinition(rootScope, MediaDataLoader::class, null, { MediaDataLoader() }, Kind.Factory, emptyTypes(), makeOptions(false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, EffectsManager::class, null, { EffectsManager() }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, ThumbnailManager::class, null, { ThumbnailManager() }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        // VideoProcessor is a Factory, so every request yields a separate processor.
        module.run { addDefinition(definitions, BeanDefinition(rootScope, VideoProcessor::class, null, { VideoProcessor() }, Kind.Factory, emptyTypes(), makeOptions(false))) }
        // VideoPlayer is the only Factory whose options flag is true.
        module.run { addDefinition(definitions, BeanDefinition(rootScope, VideoPlayer::class, null, { VideoPlayer() }, Kind.Factory, emptyTypes(), makeOptions(true))) }
        // FileStorage, ConfigHolder, AppContextProvider and AnalyticsTracker are Singles shared by
        // every consumer of this container.
        module.run { addDefinition(definitions, BeanDefinition(rootScope, FileStorage::class, null, { FileStorage() }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, MusicTrackLoader::class, null, { MusicTrackLoader() }, Kind.Factory, emptyTypes(), makeOptions(false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, ConfigHolder::class, null, { ConfigHolder() }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, AppContextProvider::class, null, { AppContextProvider() }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        module.run { addDefinition(definitions, BeanDefinition(rootScope, AnalyticsTracker::class, null, { AnalyticsTracker() }, Kind.Single, emptyTypes(), makeOptions(false, false))) }
        // Resolving this qualified Unit entry runs a lambda that only returns Unit, so no object
        // is built by it. Its options flags match ExportPipeline's.
        module.run { addDefinition(definitions, BeanDefinition(rootScope, Unit::class, named("analyticsInitializer"), { Unit }, Kind.Single, emptyTypes(), makeOptions(false, true))) }
    }
}
