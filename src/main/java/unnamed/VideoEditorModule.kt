/*
 * Registers the video editor's default dependencies in a Koin module and supplies empty
 * implementations for optional host integrations. Creating a subclass instance runs the init
 * block, which adds every definition to the module property. Koin resolves each get() by type plus
 * an optional named qualifier, so definitions of the same type (the Long values, the
 * HostedComponent entries, the Callback scenario, Storage and DurationFormatter pairs) are told apart
 * only by their names. A single shares one instance, a factory builds a new one per request, and a
 * viewModel is tied to its owner's lifecycle. The nested classes return fixed empty or null
 * results so the editor can run without those integrations.
 */
package unnamed

import android.app.NotificationManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Size
import androidx.core.content.getSystemService
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.ve.flow.FlowModule
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * Abstract, so it is used only through a subclass, and each instance builds and fills its own
 * module.
 */
abstract class VideoEditorModule {
    /**
     * The module starts empty and must stay declared above the init block, because property
     * initializers and init blocks run in source order and the block below would otherwise see an
     * unset property.
     */
    val module: Module = module { }

    companion object {
        /** The editor's module: these defaults plus the flow's own definitions. */
        @JvmStatic
        fun create(): Module = object : FlowModule() {}.module
    }

    // Default editor dependencies, added to [module] on creation
    init {
        with(module) {
            // Koin lets a definition in a later module replace an earlier one of the same type.
            factory { CameraConfig() }

            // Both this Long and the one below are reachable only by their exact qualifier names.
            single(named("taskDelayMs")) { 100L }

            single(named("exportPreviewOffsetMs")) { 100L }

            single<ContentResolver> {
                androidContext().contentResolver
            }

            // A file Uri for the app's private files directory, which the normal export scenario
            // receives as its target and the export's segments as the render's folder.
            single<Uri>(named("exportDir")) {
                Uri.fromFile(androidContext().filesDir)
            }

            // The !! makes resolution throw a NullPointerException if the system returns no
            // NotificationManager.
            single { androidContext().getSystemService<NotificationManager>()!! }

            single(named("configVideoEditorFileName")) { "video_editor.json" }

            // Takes the file name from the qualifier defined just above, so renaming that
            // qualifier in only one place breaks resolution on first request.
            single<EditorConfig>(definition = VideoEditorConfigDefinition)

            single(named("configCameraFileName")) { "camera_config.json" }

            single(named("configMusicEditorFileName")) { "music_config.json" }

            single(named("configObjectEditorFileName")) { "video_editor.json" }

            single<AudioTrack> { AudioTrackHolder() }

            single<ExportStorage> {
                EditorSessionHelper(get(), get(), get(), get(), get(), get(), androidContext(), lazy { get<AudioTrack>() })
            }

            single<PlayerComponent> { MediaStoreObserverSource(androidContext(), get()) }

            single<BaseMediaRepository>(definition = MinDurationValidatorDefinition)

            single<ClockSource>(definition = ValidatorBindingDefinition)

            single<UriProvider>(definition = MediaRepositoryUriProvider)

            single<SimpleMediaDataProvider> { MediaDataProviderImpl() }

            // Three seconds converted to milliseconds gives 3000L.
            single(named("minVideoSourceDuration")) { TimeUnit.SECONDS.toMillis(3) }

            // The four HostedComponent entries share one star-projected type, so consumers must
            // ask by name.
            single<HostedComponent<*, *>>(named("attachLinkOnVideoProvider")) {
                NoOpVideoFragmentComponent()
            }

            single<HostedComponent<*, *>>(named("musicTrackProvider")) {
                NoOpMusicTrackComponent()
            }

            single<HostedComponent<*, *>>(named("mediaDataProvider")) {
                EmptyUriListComponent()
            }

            single<HostedComponent<*, *>>(named("draftsContentProvider")) {
                EmptyActivityComponent()
            }

            single<BitmapProvider> { EmptyBitmapSource() }

            single<GifMaker> { GifMaker(get()) }

            single<StickerLoader>(definition = StickerListProvider)

            single<ItemLookup> { EmptySearchProvider() }

            // A factory, so each request gets a new listener, and every listener ignores all
            // export events.
            factory<ProgressModule.ProgressBuilder> { NoOpEventListener() }

            single<com.fenriro.sdk.veui.ui.ItemSource> { EffectListProvider(androidContext()) }

            single<com.fenriro.sdk.veui.ui.ColorProvider> { PairColorProvider() }

            single<com.fenriro.sdk.veui.ui.ItemListProvider> { GradientPaletteProvider() }

            single<EditorEffects>(definition = EffectListDefinition)

            // createdAtStart builds this instance when Koin starts rather than on first request.
            single<com.fenriro.sdk.core.HardwareClassProvider>(createdAtStart = true, definition = CoreServiceImplProvider)

            single<com.fenriro.sdk.core.TextureSet> { com.fenriro.sdk.core.HardwareResolutionSettings(get()) }

            single<com.fenriro.sdk.core.HardwareCapability>(definition = CoreServiceProvider)

            single<Vibrator> {
                val context = androidContext()
                // On API 31 and above the default vibrator comes from VibratorManager, and on
                // older releases from the deprecated Vibrator service. A null from either branch
                // ends in a NullPointerException at the !!.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    (context.getSystemService<VibratorManager>())?.getDefaultVibrator()
                } else {
                    @Suppress("DEPRECATION")
                    (context.getSystemService<Vibrator>())
                }!!
            }

            factory { com.fenriro.sdk.core.ui.widget.blur.BlurView(androidContext()) }

            single<SessionCallback>(definition = TaskRunnerProvider)

            single<SessionTask>(definition = TaskFactory)

            single<EditorToolProvider>(definition = com.fenriro.sdk.ve.flow.EffectTypeProviderFactoryDefinition)

            // Scenarios are factories, but the single flow manager resolves them once, so it keeps
            // one of each for its lifetime.
            factory<Callback>(named("normal")) {
                NormalExportScenario(get(named("exportDir")))
            }

            factory<Callback>(named("slideshow")) {
                SlideshowFlagSetter(get())
            }

            single<AlertDialogHost>(definition = ContextServiceDefinition)

            single<Recorder> { ToggleFlags() }

            factory<EffectCallback>(definition = com.fenriro.sdk.ve.flow.EffectCallbackFactoryDefinition)

            // The two formatters are separate instances under different names, so they can be
            // changed independently.
            single(named("galleryDurationFormatter")) {
                DurationFormatter()
            } bind DurationFormatter2::class

            single(named("videoTrimmerDurationFormatter")) {
                DurationFormatter()
            } bind DurationFormatter2::class

            single {
                TrimmerController(durationFormatter = get(named("videoTrimmerDurationFormatter")))
            }

            // Built with Comparator.then. Two effects that tie on support are ordered by favorite
            // status, and if they still tie, EffectInfoAllComparator decides.
            factory<Comparator<ItemMetrics<Identifiable>>>(definition = EffectComparatorDefinition)

            single<ExportProfile> { ListenerImpl(get()) }

            single { TimelineEditor() } bind Timeline2::class

            factory<ContextFactory>(named("videoDataValidator")) {
                VideoGalleryValidator(androidContext())
            }

            factory<ContextFactory>(named("imageDataValidator")) {
                ImageGalleryValidator(androidContext())
            }

            // viewModel definitions give one instance per ViewModelStoreOwner instead of a
            // process-wide singleton.
            viewModel(definition = EditorViewModelDefinition2)

            factory<AnimationViewProvider>(named("thumbAnimationView")) {
                LottieAnimationHolder()
            }

            factory<SaveMode>(definition = SaveModeProvider)

            viewModel {
                EditorViewModel(
                    get(), get(), get(), get(), get(), get(), get(), get(named("attachLinkOnVideoProvider")),
                    get(), get(), get(), get(), get(), get(), get(named("maskDirEffectsComparator")), get(),
                    get(), get(), get(), get(), get(), get()
                )
            }

            single<CoverMode>(definition = SimpleModeProvider)

            single<CodecProfile>(definition = HevcCodecProvider)

            single { BitmapStore(get()) }

            viewModel(definition = ValidatorViewModelFactory)

            single { PlaybackController() }

            viewModel(definition = TaskViewModelFactory)

            viewModel { InterestViewModel(get()) }

            factory<com.fenriro.sdk.veui.ui.ExportDataSource> {
                com.fenriro.sdk.veui.ui.EditorExportDataProvider(
                    androidContext(), get(), get(named("exportPreviewOffsetMs")), get(), get(), get(), get(), get()
                )
            }

            factory<ExportHelper> {
                ExportHelperImpl(
                    androidContext(),
                    get(),
                    get()
                )
            }

            factory<ImageSegmentProvider> { ExportSessionHelper(get(named("exportDir"))) }

            factory<com.fenriro.sdk.ve.player.PlayerController>(definition = PlayerFactory)

            factory<com.fenriro.sdk.ve.player.VideoPlayer>(definition = PlayerControllerFactory)

            factory { MediaExporter(get(), get()) }

            // Arguments are positional: the unnamed dependency first, then the normal and
            // slideshow scenarios picked by qualifier.
            single {
                ScenarioEnabledFlowImpl(
                    get(),
                    get(named("normal")),
                    get(named("slideshow"))
                )
            }

            single<com.fenriro.sdk.veui.data.stickers.GiphyStickerApiProvider>(definition = StickerRepositoryProvider)

            single<StickerRepository> { StickerRepositoryImpl(get(), get()) }

            single { ExportParamsHolder() }

            factory<MediaRecorder> { VoiceRecorder(androidContext()) }

            factory<GlideImageLoader> { params -> ImageLoaderFactory(this, params) as GlideImageLoader }
        }
    }

    /**
     * Adapts the provider from get() to ExportProfile: support checks and renderer creation both
     * go through it.
     */
    class ListenerImpl(private val effectPlayerProvider: com.fenriro.sdk.core.ResolutionProvider) : ExportProfile {

        override fun isSupported(): Boolean {
            // The support answer comes straight from the provider, with no caching.
            return effectPlayerProvider.isSupported
        }

        override fun createRenderer(
            width: Int,
            height: Int,
            orientation: Int,
            consistencyMode: com.fenriro.sdk.core.params.CameraParams,
        ): VideoRenderer {
            // The provider receives the requested dimensions as a Size, and the renderer gets its
            // result along with the same width, height, orientation and consistency mode.
            return MaskOnVideoRenderer(
                effectPlayerProvider.getResolutionFor(Size(width, height)),
                width,
                height,
                orientation,
                consistencyMode
            )
        }
    }

    private class NoOpEventListener : ProgressModule.ProgressBuilder {
        /**
         * Empty body, so export progress events are dropped.
         */
        override fun report(event: ExportEvent) {}
    }

    // Drafts are not provided: the state is always empty content
    internal class EmptyActivityComponent : HostedComponent<Draft?, FragmentActivity> {
        override fun prepareState(context: Context, extras: Bundle): HostedComponent.UiState<Draft?> {
            return HostedComponent.UiState.Content(null)
        }

        override fun dispatchIntent(
            hostComponent: WeakReference<FragmentActivity>,
            intent: Intent,
            block: (Draft?) -> Unit,
        ) {
            block(null)
        }
    }

    private class EmptyBitmapSource : BitmapProvider {
        /**
         * Always null, so callers must handle having no bitmap.
         */
        override fun getBitmap(): Bitmap? {
            return null
        }
    }

    private class NoOpVideoFragmentComponent : HostedComponent<ExportFragmentKey, Fragment> {
        /**
         * A null state, and a dispatchIntent that never calls block, mean callers waiting on this
         * callback get no result.
         */
        override fun prepareState(context: Context, extras: Bundle): HostedComponent.UiState<ExportFragmentKey>? {
            return null
        }

        override fun dispatchIntent(
            hostComponent: WeakReference<Fragment>,
            intent: Intent,
            block: (ExportFragmentKey) -> Unit,
        ) {
        }
    }

    private class NoOpMusicTrackComponent : HostedComponent<TrackData, Fragment> {
        /**
         * Like the video fragment component: a null state, and the callback is never invoked.
         */
        override fun prepareState(context: Context, extras: Bundle): HostedComponent.UiState<TrackData>? {
            return null
        }

        override fun dispatchIntent(
            hostComponent: WeakReference<Fragment>,
            intent: Intent,
            block: (TrackData) -> Unit,
        ) {
        }
    }

    internal class EmptySearchProvider : ItemLookup {
        /**
         * Any query, including an empty one, yields a successful result with no items rather than
         * an error.
         */
        override fun lookup(key: String): InterestsResult {
            return InterestsResult.Success(emptyList())
        }
    }

    internal class EmptyUriListComponent : HostedComponent<List<Uri>, Fragment> {
        /**
         * The state is content holding an empty list, so the UI shows an empty selection rather
         * than a missing state.
         */
        override fun prepareState(context: Context, extras: Bundle): HostedComponent.UiState<List<Uri>> {
            return HostedComponent.UiState.Content(emptyList())
        }

        override fun dispatchIntent(
            hostComponent: WeakReference<Fragment>,
            intent: Intent,
            block: (List<Uri>) -> Unit,
        ) {
            // The callback runs immediately on the calling thread with an empty list, so the
            // caller proceeds without waiting.
            block(emptyList())
        }
    }
}
