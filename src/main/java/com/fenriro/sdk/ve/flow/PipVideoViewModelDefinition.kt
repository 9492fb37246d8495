/*
 * Assembles a CameraViewModel from an Uri given as the first parameter and about thirty
 * dependencies resolved from the scope. Each dependency is first fetched into a named local and
 * then passed positionally to the constructor, so the argument order at the call must match the
 * constructor signature, not the fetch order. Several lookups use string qualifiers to pick one of
 * several bindings of the same type. EditorConfig contributes two plain values, a trim flag and a
 * source limit.
 */
package com.fenriro.sdk.ve.flow

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.core.FrameSizeProvider
import com.fenriro.sdk.core.HardwareClassProvider
import kotlin.jvm.internal.Lambda
import unnamed.AlertDialogHost
import unnamed.SlideshowVideoDurationProvider
import unnamed.AudioPlayer
import unnamed.Callback
import unnamed.CameraArEffectHandler
import unnamed.AudioTrack
import unnamed.CameraConfig
import unnamed.CameraViewModel
import unnamed.CheckableThumbsHolder
import unnamed.MuteMicConfig
import unnamed.CameraHelper
import unnamed.ContextFactory
import unnamed.CameraSessionHelper
import unnamed.EditorConfig
import unnamed.FrameProvider
import unnamed.HostedComponent
import unnamed.ItemRepository
import unnamed.TrackData
import androidx.fragment.app.Fragment
import unnamed.CameraPreference
import org.koin.core.parameter.ParametersHolder
import unnamed.Recorder
import org.koin.core.scope.Scope
import unnamed.SimpleMediaDataProvider
import unnamed.ThumbnailSource
import unnamed.TimerClickHandler
import unnamed.TimerStateProvider
import unnamed.UriProvider
import unnamed.VideoMaker
import unnamed.CameraFacingManager
import unnamed.nameFromStringAlt

internal object PipVideoViewModelDefinition : Lambda<CameraViewModel>(2),
    Function2<Scope, ParametersHolder, CameraViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CameraViewModel {
        // The caller must pass an Uri at index 0 of the parameters; elementAt reads that position
        // as an Uri.
        val uri = parameters.elementAt<Uri>(0, Uri::class)

        val cameraEffectHandler = scope.get<CameraArEffectHandler>()
        val analytics = scope.get<CameraSessionHelper>()
        val audioPlayer = scope.get<AudioPlayer>()
        val uriProvider = scope.get<UriProvider>()
        val cameraOrientationManager = scope.get<CameraConfig>()
        val colorThemeProvider = scope.get<CameraHelper>()
        // Picks the Callback bound under the qualifier normal and passes it to the view model as
        // rotatableDialogHelper.
        val rotatableDialogHelper = scope.get<Callback>(nameFromStringAlt("normal"))
        val alertDialogHost = scope.get<AlertDialogHost>()
        val videoMaker = scope.get<VideoMaker>()
        val frameSizeProvider = scope.get<FrameSizeProvider>()
        val aspectRatioSettings = scope.get<SlideshowVideoDurationProvider>()
        val hardwareClassProvider = scope.get<HardwareClassProvider>()
        // This is a qualified lookup of the HostedComponent over a list of MusicTrack registered
        // as musicTrackProvider.
        val musicTrackProvider =
            scope.get<HostedComponent<TrackData, Fragment>>(nameFromStringAlt("musicTrackProvider"))
        val frameProvider = scope.get<FrameProvider>()
        val recorder = scope.get<Recorder>()
        val timerClickHandler = scope.get<TimerClickHandler>()
        val cameraFeatureHandler = scope.get<AudioTrack>()
        val timerStateProvider = scope.get<TimerStateProvider>()
        val videoRangeSeeker = scope.get<CameraFacingManager>()
        // Only the supportsTrimRecordedVideo flag is kept from EditorConfig, and it is passed on
        // as shouldHaveDuration.
        val shouldHaveDuration = scope.get<EditorConfig>().supportsTrimRecordedVideo
        val checkableThumbsHolder = scope.get<CheckableThumbsHolder>()
        // The ContextFactory comes from the binding named videoDataValidator rather than an
        // unqualified one.
        val contextFactory = scope.get<ContextFactory>(nameFromStringAlt("videoDataValidator"))
        val context = scope.get<Context>()
        val thumbnailSource = scope.get<ThumbnailSource>()
        // The HostedComponent wrapping CheckableThumbsHolder is resolved by the mediaDataProvider
        // qualifier and passed as videoDataLoader, while an unqualified CheckableThumbsHolder is
        // fetched separately above.
        val videoDataLoader =
            scope.get<HostedComponent<List<Uri>, Fragment>>(nameFromStringAlt("mediaDataProvider"))
        // A second lookup of EditorConfig supplies trimmerMaxVideoSources, which is passed as
        // maxVideoSources.
        val maxVideoSources = scope.get<EditorConfig>().trimmerMaxVideoSources
        val mediaDataProvider = scope.get<SimpleMediaDataProvider>()
        // The ItemRepository is handed to the view model under the name exportStorage.
        val exportStorage = scope.get<ItemRepository>()
        val nameProvider = scope.get<CameraPreference>()
        val clickAnalyticsActionHandler = scope.get<MuteMicConfig>()

        // The arguments follow the constructor's positional order, which differs from the fetch
        // order above. Moving one shifts which dependency lands in which slot, so any change must
        // be checked against the constructor.
        return CameraViewModel(
            cameraOrientationManager,
            shouldHaveDuration,
            alertDialogHost,
            frameProvider,
            timerClickHandler,
            timerStateProvider,
            rotatableDialogHelper,
            cameraEffectHandler,
            analytics,
            cameraFeatureHandler,
            audioPlayer,
            uriProvider,
            colorThemeProvider,
            videoMaker,
            frameSizeProvider,
            aspectRatioSettings,
            hardwareClassProvider,
            musicTrackProvider,
            videoDataLoader,
            recorder,
            checkableThumbsHolder,
            videoRangeSeeker,
            uri,
            contextFactory,
            context,
            thumbnailSource,
            maxVideoSources,
            mediaDataProvider,
            exportStorage,
            nameProvider,
            clickAnalyticsActionHandler
        )
    }
}
