/*
 * A test helper that wires a real CameraViewModel to fakes, so that tests can drive it and read
 * what it did. Dynamic proxies from recording stand in for most interfaces: they log each call as
 * a name with its arguments and return zero values. The cameraHelper object logs its own calls
 * into helperCalls. Whichever fake receives the camera callback stores it in cameraListener, so
 * tests can fire recording events by hand. Each createViewModel call builds a fresh recorder
 * proxy, but all of them log into the same recorderCalls list. The audio holder writes to the
 * shared trackLiveData.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.util.Size
import android.view.SurfaceView
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.fenriro.android.sdk.camera.CameraCallback
import com.fenriro.android.sdk.camera.CameraFacing
import com.fenriro.android.sdk.camera.CameraRecorder
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.Result
import com.fenriro.sdk.core.FrameSizeProvider
import com.fenriro.sdk.core.HardwareClass
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.ResolutionPreset
import kotlinx.coroutines.Dispatchers
import java.io.File
import java.lang.reflect.Proxy
import java.util.Stack

/**
 * Builds a CameraViewModel the way the SDK's module does, with the device and the outside services
 * replaced: the camera (CameraHelper, CameraRecorder) records the calls it gets (or, given a
 * MediaStorage, the SDK's CameraRecorderHelper drives the recording CameraRecorder), storage is a temp
 * folder, and the other collaborators answer with plain values.
 */
internal class CameraFixture(
    private val context: Context,
    val config: CameraConfig = CameraConfig(),
    val storageDir: File = File(context.cacheDir, "camera").apply { mkdirs() },
    private val mediaStorage: MediaStorage? = null,
    private val pipLayouts: ThumbnailSource = object : ThumbnailSource {
        // By default no picture-in-picture layouts are offered.
        override fun provideLayouts(surfaceSize: Size, canvasSize: Size) = emptyList<ShapeBuilder>()
    }
) {
    // This holds one entry per call on the fake camera helper, such as "setMicEnabled(true)".
    // Tests count or match these strings.
    val helperCalls = mutableListOf<String>()
    val recorderCalls = mutableListOf<String>()
    // This is set by cameraHelper.init or by any proxy's setCallback call, whichever comes last.
    // It stays null until the view model has handed over its callback.
    var cameraListener: CameraCallback? = null
    val trackLiveData = MutableLiveData<TrackData>()
    // This counts clearSession calls on the session serializer fake.
    var sessionCleared = 0

    companion object {
        /** The device's frame sizes (the licensed sizes need a licence, which the stand-in refuses). */
        val deviceSizes = object : FrameSizeProvider {
            // transform returns the preset unchanged. Every size is the same 720x1280 portrait
            // frame, so preview, video and output never differ.
            override fun transform(preset: ResolutionPreset) = preset
            override fun getPreviewSize() = Size(720, 1280)
            override fun getVideoSize() = Size(720, 1280)
            override fun getInputSize() = Size(720, 1280)
            override fun getOutputSize() = Size(720, 1280)
            override fun getSurfaceSize() = Size(720, 1280)
        }
    }

    /**
     * Answers every call with the return type's zero value (an interface gets another such object)
     * and records the method name.
     */
    private inline fun <reified T> recording(calls: MutableList<String>): T = recording(T::class.java, calls)

    // Each call is logged as the method name followed by its arguments in parentheses, or "()"
    // when there are none. For example, a Size of 720x1280 is logged as
    // "setPreviewSize(720x1280)". Object methods such as hashCode also pass through this handler.
    @Suppress("UNCHECKED_CAST")
    private fun <T> recording(type: Class<T>, calls: MutableList<String>): T =
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            calls.add(method.name + (args?.joinToString(",", "(", ")") ?: "()"))
            // A setCallback call on any proxy also captures the callback. Recorders driven by the
            // SDK's helper can therefore feed cameraListener as well.
            if (method.name == "setCallback") cameraListener = args?.get(0) as? CameraCallback
            // boolean, int, long and float returns get false or zero. An interface return gets a
            // further proxy that logs into the same list, so chained calls stay recorded. Any
            // other type gets null.
            when {
                method.returnType == java.lang.Boolean.TYPE -> false
                method.returnType == Integer.TYPE -> 0
                method.returnType == java.lang.Long.TYPE -> 0L
                method.returnType == java.lang.Float.TYPE -> 0f
                method.returnType.isInterface -> recording(method.returnType, calls)
                else -> null
            }
        } as T

    // This fake stands in for the device camera when no MediaStorage is given.
    val cameraHelper = object : CameraHelper {
        override fun init(
            surfaceView: SurfaceView,
            callback: CameraCallback,
            previewSize: Size,
            hardwareClass: HardwareClass,
            cameraFacing: CameraFacing
        ) {
            // The callback is kept so tests can call onRecordingFinished and onZoomChanged as if
            // the camera had reported them.
            cameraListener = callback
            // The logged text is matched exactly by the camera screen test, for example
            // "init(720x1280,PERF_C3_MEDIUM,FRONT)".
            helperCalls.add("init($previewSize,$hardwareClass,$cameraFacing)")
        }
        override fun setDrawPlan(drawPlan: DrawPlan) { helperCalls.add("setDrawPlan") }
        override fun setPipVideo(uri: Uri) { helperCalls.add("setPipVideo($uri)") }
        // Lens orientation changes and photo taking are deliberately not logged.
        override fun setLensOrientation(lensOrientation: Boolean) = Unit
        override fun setRecordedDuration(durationMs: Long) { helperCalls.add("setRecordedDuration($durationMs)") }
        override fun setMicEnabled(enabled: Boolean) { helperCalls.add("setMicEnabled($enabled)") }
        override fun setCameraFacing(cameraFacing: CameraFacing) { helperCalls.add("setCameraFacing($cameraFacing)") }
        override fun stopRecording() { helperCalls.add("stopRecording") }
        override fun toggleFlashlight() { helperCalls.add("toggleFlashlight") }
        override fun takePhoto() = Unit
        override fun release() { helperCalls.add("release") }
        // Each call returns a new empty stack, so there are no stored sessions to restore.
        override fun getStack(): Stack<EditorSessionState> = Stack()
        // error throws IllegalStateException, so any path that updates the current session fails
        // loudly.
        override fun updateCurrentSession(): EditorSessionState = error("no session")
    }

    // The effects source has no effects, and fetching an effect's data returns that same effect.
    private val effectsRepository = object : ArEffectsRepository {
        override fun getEffectsLiveData() = MutableLiveData<Result<List<ArEffect>>>()
        override suspend fun getEffects(): Result<List<ArEffect>> = Result.Success(emptyList())
        override suspend fun getEffectData(effect: ArEffect): Result<ArEffect> = Result.Success(effect)
        override suspend fun prepareInitialEffects() = Unit
    }

    // pipVideo becomes predefinedPictureInPictureVideo. The Koin factory passes its first
    // parameter here.
    fun createViewModel(pipVideo: Uri = Uri.EMPTY): CameraViewModel {
        // A new recorder proxy is made per view model, but it shares recorderCalls with earlier
        // ones.
        val recorder: CameraRecorder = recording(recorderCalls)
        // Dispatchers.Unconfined runs the handler's coroutines straight away on the calling
        // thread, so their effects are visible without advancing any looper.
        val effectHandler = CameraArEffectHandler(
            context, recorder, null, null, effectsRepository, Dispatchers.Unconfined,
            object : NameProvider { override fun getNames() = emptyList<String>() },
            recording(mutableListOf())
        )
        // One media provider serves both the thumbnails holder and simpleMediaDataProvider. It has
        // no files and finds nothing for any uri.
        val mediaProvider = object : SimpleMediaDataProvider {
            override val files: List<ContentItem> = emptyList()
            override fun getMediaData(uri: Uri): ContentItem? = null
        }
        return CameraViewModel(
            cameraConfig = config,
            showPreview = false,
            confirmationDialogProvider = recording(mutableListOf()),
            trackDataValidator = recording(mutableListOf()),
            timerActionProvider = recording(mutableListOf()),
            timerStateProvider = object : TimerStateProvider { override val items = emptyList<TimerState>() },
            videoTypeSessionSerializer = object : Callback { override fun clearSession() { sessionCleared++ } },
            arEffectHandler = effectHandler,
            cameraSessionHelper = object : CameraSessionHelper {
                // Recordings go to the fixture's storage folder, and the combined output is
                // out.mp4 inside it.
                override val storageDir: File = this@CameraFixture.storageDir
                override val outputUri: Uri = Uri.fromFile(File(storageDir, "out.mp4"))
                // Space is always reported as enough, so duration checks never block recording.
                override fun hasEnoughSpace(durationMs: Long) = true
            },
            audioTrackHolder = object : AudioTrack {
                override val trackLiveData = this@CameraFixture.trackLiveData
                // setTrack updates trackLiveData at once, which must happen on the main thread.
                override fun setTrack(track: TrackData?) { trackLiveData.value = track }
                // setActiveTrack posts instead, so observers only see the value after the main
                // looper runs.
                override fun setActiveTrack(track: TrackData?) { trackLiveData.postValue(track) }
            },
            audioPlayer = recording(mutableListOf()),
            lastMediaResourceProvider = object : UriProvider { override fun getUri() = Uri.EMPTY },
            // With a MediaStorage, the camera screen runs on the SDK's CameraHelper over the recorder.
            cameraHelper = mediaStorage?.let { CameraRecorderHelper(recorder, it) } ?: cameraHelper,
            imageToVideoMaker = recording(mutableListOf()),
            mediaSizeResolver = deviceSizes,
            slideshowVideoDurationProvider = object : SlideshowVideoDurationProvider {
                override val durationMs = 5000L
                override fun clear(durationMs: Long?) = Unit
            },
            hardwareClassProvider = object : HardwareClassProvider {
                // This hardware class is what appears in the logged init call.
                override fun getHardwareClass() = HardwareClass.PERF_C3_MEDIUM
            },
            musicTrackProvider = recording<HostedComponent<TrackData, Fragment>>(mutableListOf()),
            mediaContentProvider = recording<HostedComponent<List<Uri>, Fragment>>(mutableListOf()),
            musicPlaybackParams = ToggleFlags(),
            checkableThumbsHolder = CheckableThumbsHolder(context, mediaProvider, 0, Dispatchers.Unconfined),
            cameraFacingManager = object : CameraFacingManager {
                // The facing starts at FRONT and can be reassigned by the view model.
                override var cameraFacing: CameraFacing = CameraFacing.FRONT
            },
            predefinedPictureInPictureVideo = pipVideo,
            videoValidator = object : ContextFactory { override fun validate(uri: Uri) = FileStatus.VALID_FILE },
            context = context,
            pipLayoutProvider = pipLayouts,
            initialMode = 0,
            simpleMediaDataProvider = mediaProvider,
            draftManager = recording(mutableListOf()),
            cameraPreference = recording(mutableListOf()),
            muteMicConfig = MuteMicConfig()
        )
    }
}
