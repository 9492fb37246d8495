/*
 * Defines factory objects that each build one dependency from a Scope, for the camera, effects,
 * export and editor steps. Every factory has the same invoke(scope, parameters) shape: it pulls
 * what it needs with scope.get and constructs the result, and it ignores the ParametersHolder
 * argument. The factories chain through the scope rather than calling each other. For example,
 * FrameSizeProvider feeds ResolutionProvider, which feeds CameraRecorder, which feeds
 * CameraArEffectHandler, which feeds TextOnMaskViewModel. So each type a factory asks for must already
 * be resolvable in the scope when invoke runs, and resolution happens on each call rather than
 * once.
 */
package com.fenriro.sdk.ve.flow

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import com.fenriro.android.sdk.camera.CameraManager2
import com.fenriro.android.sdk.camera.CameraRecorder
import com.fenriro.sdk.core.FrameSizeProvider
import com.fenriro.sdk.core.AnalyticsClient
import com.fenriro.sdk.core.LazyResolutionProvider
import com.fenriro.sdk.core.NoOpSessionListener
import com.fenriro.sdk.core.Releasable
import com.fenriro.sdk.core.ResolutionProvider
import com.fenriro.sdk.veui.ui.ExportDataSource
import kotlinx.coroutines.CoroutineDispatcher
import unnamed.CameraConfig
import unnamed.TextOnMaskViewModel
import unnamed.CompositeRepository
import unnamed.ArEffectsResourceManager
import unnamed.CameraArEffectHandler
import unnamed.EffectResourceManager
import unnamed.TimeFormatter
import unnamed.ExportResultHandler
import unnamed.DurationFormatter
import unnamed.DefaultViewActions
import unnamed.DurationFormatter2
import unnamed.EditorConfig
import unnamed.EditorEffects
import unnamed.EditorStepHandler
import unnamed.ModelSource
import unnamed.EffectsManagerImpl
import unnamed.EqualizerEffectsHandler
import unnamed.ExportFlowManager
import unnamed.ExportNotificationChannel
import unnamed.ExportStorage
import unnamed.FileCacheManager
import unnamed.ItemRepository
import com.fenriro.sdk.ve.flow.LicensedResolutionProvider
import unnamed.MediaFileNameHelper
import unnamed.NameProvider
import unnamed.NoOpHandler
import org.koin.core.parameter.ParametersHolder
import unnamed.PipProvider
import org.koin.core.scope.Scope
import unnamed.SessionController
import unnamed.SlideshowVideoDurationProvider
import com.fenriro.sdk.core.TextureSet
import unnamed.TrackProvider
import unnamed.ViewActions
import unnamed.nameFromStringAlt
import unnamed.resolveContext

object FlowDefinitions {

    /**
     * Returns a new NoOpSink on each call, so anything that needs an AnalyticsClient can write freely
     * and nothing is kept.
     */
    internal object NoOpSinkDefinition : Function2<Scope, ParametersHolder, AnalyticsClient> {
        override fun invoke(scope: Scope, parameters: ParametersHolder): AnalyticsClient = NoOpSink()

        // Discards every key/value pair it receives.
        private class NoOpSink : AnalyticsClient {
            override fun sendEvent(key: String, value: String) = Unit
        }
    }

    /**
     * Builds the export flow from the export data source, storage, item repository and name
     * helper. The output directory is a Uri looked up under the "exportDir" qualifier, not the
     * unqualified Uri binding. clearDraftOnFinish is always true here, and the step handler comes
     * from the scope, which EditorStepHandlerDefinition fills with a NoOpHandler.
     */
    internal object ExportTaskDefinition : Function2<Scope, ParametersHolder, EditorFlow> {
        override fun invoke(scope: Scope, parameters: ParametersHolder) = ExportFlowManager(
            scope.get<ExportDataSource>(),
            scope.get<ExportStorage>(),
            scope.get<ItemRepository>(),
            scope.get<Uri>(nameFromStringAlt("exportDir")),
            scope.get<MediaFileNameHelper>(),
            clearDraftOnFinish = true,
            publishManager = scope.get<EditorStepHandler>()
        )
    }

    /**
     * Creates the camera recorder with the application context rather than whatever Context the
     * scope holds. Its ResolutionProvider comes from ResolutionProviderDefinition, and its
     * Releasable comes from CoreDefaultDefinition, a NoOpSessionListener.
     */
    internal object CameraEngineDefinition : Function2<Scope, ParametersHolder, CameraRecorder> {
        override fun invoke(scope: Scope, parameters: ParametersHolder): CameraRecorder = CameraManager2.create(
            scope.get<Application>().applicationContext,
            scope.get<ResolutionProvider>(),
            scope.get<Releasable>(),
            scope.get<PipProvider>()
        )
    }

    /**
     * Combines the app config with the camera-side handler, so asking for a TextOnMaskViewModel also
     * resolves a CameraRecorder through CameraArEffectHandlerDefinition.
     */
    private object TextOnMaskViewModelDefinition : Function2<Scope, ParametersHolder, TextOnMaskViewModel> {
        override fun invoke(scope: Scope, parameters: ParametersHolder) = TextOnMaskViewModel(
            scope.get<CameraConfig>(),
            scope.get<CameraArEffectHandler>()
        )
    }

    /**
     * Supplies a NoOpSessionListener wherever a Releasable is requested, including the camera
     * recorder.
     */
    internal object CoreDefaultDefinition : Function2<Scope, ParametersHolder, Releasable> {
        override fun invoke(scope: Scope, parameters: ParametersHolder) = NoOpSessionListener()
    }
    /**
     * Builds the licence-limited LicensedResolutionProvider over the scope's TextureSet as the
     * FrameSizeProvider that the resolution provider and the file cache both read.
     */
    internal object CoreWrapperDefinition : Function2<Scope, ParametersHolder, FrameSizeProvider> {
        override fun invoke(scope: Scope, parameters: ParametersHolder) =
            LicensedResolutionProvider(scope.get<TextureSet>())
    }
    /**
     * Produces the slideshow duration provider from the editor config through FlowModule's
     * EditorConfigWrapper.
     */
    private object SlideshowVideoDurationProviderDefinition : Function2<Scope, ParametersHolder, SlideshowVideoDurationProvider> {
        override fun invoke(scope: Scope, parameters: ParametersHolder) =
            FlowModule.EditorConfigWrapper(scope.get<EditorConfig>())
    }
    /**
     * Layers LazyResolutionProvider over the FrameSizeProvider, so camera resolution follows the
     * lazily provided frame size.
     */
    internal object ResolutionProviderDefinition : Function2<Scope, ParametersHolder, ResolutionProvider> {
        override fun invoke(scope: Scope, parameters: ParametersHolder) =
            LazyResolutionProvider(scope.get<FrameSizeProvider>())
    }
    /**
     * The cache manager gets both a Context and the same FrameSizeProvider used for camera
     * resolution.
     */
    internal object FileCacheManagerDefinition : Function2<Scope, ParametersHolder, FileCacheManager> {
        override fun invoke(scope: Scope, parameters: ParametersHolder) =
            FileCacheManager(
                scope.get<android.content.Context>(),
                scope.get<FrameSizeProvider>()
            )
    }
    /**
     * Builds the LicensedResolutionProvider solely from the scope's TextureSet.
     */
    private object UtilityWrapperDefinition : Function2<Scope, ParametersHolder, LicensedResolutionProvider> {
        override fun invoke(scope: Scope, parameters: ParametersHolder) =
            LicensedResolutionProvider(scope.get<TextureSet>())
    }

    /**
     * Held as an anonymous object in a val rather than a named object, yet it follows the same
     * invoke contract as the others. It reads the config, the camera recorder, a Context, the
     * effects repository, the name provider, the effects manager and a dispatcher, then passes
     * them in the order the constructor expects.
     */
    internal val CameraArEffectHandlerDefinition = object : Function2<Scope, ParametersHolder, CameraArEffectHandler> {
        override fun invoke(scope: Scope, parameters: ParametersHolder): CameraArEffectHandler {
            val config = scope.get<CameraConfig>()
            val cameraEngine = scope.get<CameraRecorder>()
            val context = scope.get<Context>()
            // The config's defaultEffectId goes in as the third constructor argument and its
            // effectName as the fourth.
            val effectResolution = config.fenriroMaskBeauty
            val effectFolder = config.fenriroMasksAssetsPath
            val repository = scope.get<CompositeRepository>().repository
            val nameProvider = scope.get<NameProvider>()
            // The dispatcher is the one bound under the "ioDispatcher" qualifier, not an
            // unqualified CoroutineDispatcher.
            val ioDispatcher = scope.get<CoroutineDispatcher>(nameFromStringAlt("ioDispatcher"))
            val effectsManager = scope.get<ModelSource>()
            return CameraArEffectHandler(
                context,
                cameraEngine,
                effectFolder,
                effectResolution,
                repository,
                ioDispatcher,
                nameProvider,
                effectsManager
            )
        }
    }

    /**
     * Builds the clip repository from the application's AssetManager and cache directory, both
     * taken from the Application instance.
     */
    internal object AssetCacheDefinition : Function2<Scope, ParametersHolder, EffectResourceManager> {
        override fun invoke(scope: Scope, parameters: ParametersHolder): EffectResourceManager {
            val app = scope.get<Application>()
            return EffectResourceManager(
                app.assets,
                app.cacheDir
            )
        }
    }

    /**
     * Always returns a new DefaultViewActions and needs nothing from the scope.
     */
    internal object ViewActionsDefinition : Function2<Scope, ParametersHolder, ViewActions> {
        override fun invoke(scope: Scope, parameters: ParametersHolder) = DefaultViewActions()
    }

    /**
     * Passes the effects storage directory as a path string taken from the resource manager's
     * File, along with the shared file cache manager.
     */
    internal object EffectsManagerDefinition : Function2<Scope, ParametersHolder, ModelSource> {
        override fun invoke(scope: Scope, parameters: ParametersHolder) = EffectsManagerImpl(
            scope.get<Context>(),
            scope.get<ArEffectsResourceManager>().effectsDir.path,
            scope.get<FileCacheManager>()
        )
    }

    /**
     * The editor step handler is a NoOpHandler, and the export flow receives it through the scope.
     */
    internal object EditorStepHandlerDefinition : Function2<Scope, ParametersHolder, EditorStepHandler> {
        override fun invoke(scope: Scope, parameters: ParametersHolder) = NoOpHandler()
    }

    private object DurationFormatterDefinition : Function2<Scope, ParametersHolder, DurationFormatter2> {
        override fun invoke(scope: Scope, parameters: ParametersHolder) = DurationFormatter()
    }

    /**
     * Builds the EqualizerEffectsHandler. It uses the editor effects, a
     * Context and the equalizer resource id held in FlowResources.
     */
    internal object EqualizerEffectsHandlerDefinition : Function2<Scope, ParametersHolder, EqualizerEffectsHandler> {
        override fun invoke(scope: Scope, parameters: ParametersHolder): EqualizerEffectsHandler {
            val context = scope.get<Context>()
            val editorEffects = scope.get<EditorEffects>()
            return EqualizerEffectsHandler(
                editorEffects,
                context,
                FlowResources.equalizerResId
            )
        }
    }

    /**
     * The session controller depends only on ExportStorage, the same type the export flow
     * resolves.
     */
    internal object SessionControllerDefinition : Function2<Scope, ParametersHolder, SessionController> {
        override fun invoke(scope: Scope, parameters: ParametersHolder) =
            SessionController(scope.get<ExportStorage>())
    }

    /**
     * Second provider of DurationFormatter2 next to DurationFormatterDefinition. This one obtains
     * its Context through resolveContext instead of scope.get.
     */
    private object ContextDurationFormatterDefinition : Function2<Scope, ParametersHolder, DurationFormatter2> {
        override fun invoke(scope: Scope, parameters: ParametersHolder) =
            TimeFormatter()
    }

    /**
     * Returns an ExportNotificationChannel typed as an ExportNotifier, built from a Context and
     * the system NotificationManager.
     */
    private object NotificationDefinition : Function2<Scope, ParametersHolder, FlowMarker> {
        override fun invoke(scope: Scope, parameters: ParametersHolder) = ExportNotificationChannel(
            scope.get<Context>(),
            scope.get<NotificationManager>()
        )
    }

    /**
     * Always returns a new DefaultActionHandler with no dependencies.
     */
    internal object FlowActionHandlerDefinition : Function2<Scope, ParametersHolder, FlowActionHandler> {
        override fun invoke(scope: Scope, parameters: ParametersHolder) = ExportResultHandler()
    }

    /**
     * Builds the track provider from a Context, the editor effects, the config's effectName, the
     * effects repository and the name provider, with the fixed value 1000 as its second argument.
     */
    internal object TrackProviderDefinition : Function2<Scope, ParametersHolder, TrackProvider> {
        override fun invoke(scope: Scope, parameters: ParametersHolder): TrackProvider {
            val config = scope.get<CameraConfig>()
            return TrackProvider(
                scope.get<Context>(),
                1000,
                scope.get<EditorEffects>(),
                config.fenriroMaskBeauty,
                scope.get<CompositeRepository>().repository,
                scope.get<NameProvider>()
            )
        }
    }
}
