/*
 * Converts the app's parameter types (camera frames, touches, consistency modes, pixel formats and
 * image-processing requests) into effect player types, and builds players, sessions and
 * postprocess stages. toFullImageData picks one of three image builders by frame type, and all
 * three take their orientation from toCameraOrientation. The object holds no state, so its
 * functions may be called in any order. Both player factories use the same configuration, wrap the
 * result in EffectPlayerController, and throw IllegalStateException when the underlying factory
 * returns null.
 */
package unnamed

import android.content.Context
import android.graphics.Rect
import android.util.Size
import com.fenriro.sdk.core.params.FullImageDataParams
import com.fenriro.sdk.effect_player.CameraOrientation
import com.fenriro.sdk.effect_player.ConsistencyMode
import com.fenriro.sdk.effect_player.EffectPlayerConfiguration
import com.fenriro.sdk.effect_player.NnMode
import com.fenriro.sdk.effect_player.ProcessImageParams
import com.fenriro.sdk.effect_player.Touch
import com.fenriro.sdk.postprocess.PostprocessStage
import com.fenriro.sdk.postprocess.PostprocessStageFramebufferApplier
import com.fenriro.sdk.recognizer.FaceSearchMode
import com.fenriro.sdk.types.FullImageData
import com.fenriro.sdk.types.PixelFormat
import com.fenriro.sdk.types.PixelRect

object EffectPlayerFactory {

    /**
     * Reads effect resources from the app's assets and its private files directory.
     */
    fun createResourceSource(context: Context): EffectResourceManager = EffectResourceManager(context.assets, context.filesDir)

    /**
     * Each call builds its own resource manager, so sessions never share one.
     */
    fun createFaceArSession(context: Context, faceArToken: String): EffectPlayerSession = EffectPlayerSession(context = context, effectPlayerResourceManager = createResourceSource(context), faceArToken = faceArToken)
    /**
     * Wraps the already-built image as a whole and keeps the caller's face orientation, unlike the
     * RGBA path, which forces it to 0.
     */
    private fun toImageData(params: FullImageDataParams): FullImageData = FullImageData(params.image, FullImageData.Orientation(toCameraOrientation(params), params.isRequireMirroring, params.faceOrientation))

    /**
     * Wrap [params] into [FullImageData]
     */
    private fun toRgbaImageData(params: FullImageDataParams): FullImageData = FullImageData(params.plane0, Size(params.width, params.height), params.width * 4, FullImageData.Orientation(toCameraOrientation(params), params.isRequireMirroring, 0))
    /**
     * When pixelFormat equals 1, only plane0 and its row stride are passed; otherwise all three
     * planes go in with their own row and pixel strides.
     */
    private fun toYuvImageData(params: FullImageDataParams): FullImageData {
        return if (params.pixelFormat == 1) {
            FullImageData(params.plane0, Size(params.width, params.height), params.rowStride0, FullImageData.Orientation(toCameraOrientation(params), params.isRequireMirroring, params.faceOrientation))
        } else {
            FullImageData(Size(params.width, params.height), params.plane0, params.plane1, params.plane2, params.rowStride0, params.rowStride1, params.rowStride2, params.pixelStride0, params.pixelStride1, params.pixelStride2, FullImageData.Orientation(toCameraOrientation(params), params.isRequireMirroring, params.faceOrientation))
        }
    }

    /**
     * Maps one enum to the other by matching name, and the exhaustive when forces a new branch if
     * a source value is added.
     */
    private fun toCameraOrientation(params: FullImageDataParams): CameraOrientation {
        return when (params.cameraOrientation) {
            com.fenriro.sdk.core.params.CameraOrientation.DEG_0 -> CameraOrientation.DEG_0
            com.fenriro.sdk.core.params.CameraOrientation.DEG_90 -> CameraOrientation.DEG_90
            com.fenriro.sdk.core.params.CameraOrientation.DEG_180 -> CameraOrientation.DEG_180
            com.fenriro.sdk.core.params.CameraOrientation.DEG_270 -> CameraOrientation.DEG_270
        }
    }

    fun mapTouch(touchParams: com.fenriro.sdk.core.params.TouchParams): Touch = toTouch(touchParams)
    private fun toTouch(touchParams: com.fenriro.sdk.core.params.TouchParams): Touch = Touch(touchParams.x, touchParams.y, touchParams.id)

    /**
     * Map [FullImageDataParams] to EffectPlayer supported type [FullImageData], choosing the layout by its type
     */
    fun toFullImageData(fullImageDataParams: FullImageDataParams): FullImageData = when (fullImageDataParams.type) {
        // PLAY_VIDEO frames are read as tightly packed RGBA with a row stride of width * 4, so a
        // 1280-wide frame gives 5120 bytes per row, and the face orientation is fixed at 0.
        FullImageDataParams.Type.PUSH_FRAME -> toYuvImageData(fullImageDataParams)
        FullImageDataParams.Type.HQ_PHOTO -> toImageData(fullImageDataParams)
        FullImageDataParams.Type.PLAY_VIDEO -> toRgbaImageData(fullImageDataParams)
    }


    /**
     * Names match except the last value, which maps DEFAULT_SYNCHRONOUS_WHEN_TRACKING to
     * SYNCHRONOUS_WHEN_EFFECT_LOADED.
     */
    fun toConsistencyMode(consistencyMode: com.fenriro.sdk.core.params.CameraParams): ConsistencyMode = when (consistencyMode) {
        com.fenriro.sdk.core.params.CameraParams.SYNCHRONOUS -> ConsistencyMode.SYNCHRONOUS
        com.fenriro.sdk.core.params.CameraParams.ASYNCHRONOUS_CONSISTENT -> ConsistencyMode.ASYNCHRONOUS_CONSISTENT
        com.fenriro.sdk.core.params.CameraParams.ASYNCHRONOUS_INCONSISTENT -> ConsistencyMode.ASYNCHRONOUS_INCONSISTENT
        com.fenriro.sdk.core.params.CameraParams.DEFAULT_SYNCHRONOUS_WHEN_TRACKING -> ConsistencyMode.SYNCHRONOUS_WHEN_EFFECT_LOADED
    }

    /**
     * Builds the configuration from the given width and height with neural networks enabled and
     * GOOD face search; a null result ends in error().
     */
    fun createEffectPlayer(size: Size): com.fenriro.sdk.core.RenderEngine = com.fenriro.sdk.effect_player.EffectPlayerFactory.create(EffectPlayerConfiguration(size.width, size.height, NnMode.ENABLE, FaceSearchMode.GOOD, false, true))?.let { player -> EffectPlayerController(player, com.fenriro.sdk.core.EffectConfigParser()) } ?: error("Instance must be initialized!")
    fun createFramebufferApplier(): PostprocessStageFramebufferApplier = com.fenriro.sdk.postprocess.PostprocessFramebufferApplierFactory.create()!!

    fun createColorFilterStage(): PostprocessStage = com.fenriro.sdk.postprocess.PostprocessStageFactory.create("color_filter")!!

    fun mapPixelFormat(pixelFormatType: com.fenriro.sdk.core.params.PixelFormat2): PixelFormat = toPixelFormat(pixelFormatType)
    /**
     * Exhaustive one-to-one mapping between pixel format enums that share the same names.
     */
    private fun toPixelFormat(pixelFormatType: com.fenriro.sdk.core.params.PixelFormat2): PixelFormat = when (pixelFormatType) {
        com.fenriro.sdk.core.params.PixelFormat2.RGB -> PixelFormat.RGB
        com.fenriro.sdk.core.params.PixelFormat2.RGBA -> PixelFormat.RGBA
        com.fenriro.sdk.core.params.PixelFormat2.BGR -> PixelFormat.BGR
        com.fenriro.sdk.core.params.PixelFormat2.BGRA -> PixelFormat.BGRA
        com.fenriro.sdk.core.params.PixelFormat2.ARGB -> PixelFormat.ARGB
    }


    fun mapProcessImageParams(processImageParams: com.fenriro.sdk.core.params.ProcessImageParams2): ProcessImageParams = toProcessImageParams(processImageParams)
    /**
     * A null rectangle list gives an empty list, not null; each rectangle is passed as left, top,
     * width, height, and the third argument is always null.
     */
    private fun toProcessImageParams(processImageParams: com.fenriro.sdk.core.params.ProcessImageParams2): ProcessImageParams = ProcessImageParams(processImageParams.acneProcessing, ArrayList<PixelRect>()
            .apply {
                addAll(processImageParams.acneUserAreas?.map { rect -> PixelRect(rect.left, rect.top, rect.width, rect.height) }
                        ?: emptyList())
            }, null)

    /**
     * Get [PixelRect] from [Rect]
     */
    fun toPixelRect(rect: Rect): PixelRect = PixelRect(rect.left, rect.top, rect.width(), rect.height())
    /**
     * Same configuration as createEffectPlayer; only the error message differs, and each call
     * creates a new player.
     */
    fun createOfflineEffectPlayer(size: Size): com.fenriro.sdk.core.RenderEngine = (com.fenriro.sdk.effect_player.EffectPlayerFactory.create(EffectPlayerConfiguration(size.width, size.height, NnMode.ENABLE, FaceSearchMode.GOOD, false, true))?.let { player -> EffectPlayerController(player, com.fenriro.sdk.core.EffectConfigParser()) } ?: error("EffectPlayer for offline video must be initialized!"))
}
