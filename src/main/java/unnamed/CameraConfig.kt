/*
 * Camera screen settings read from the camera config asset: recording duration limits and the
 * features the screen offers.
 */
package unnamed

data class CameraConfig(
    val minRecordedTotalVideoDurationMs: Long = 3000L,
    val maxRecordedTotalVideoDurationMs: Long = 60000L,
    val minRecordedChunkVideoDurationMs: Long = 1000L,
    val supportsFlashlight: Boolean = true,
    val supportsMultiRecords: Boolean = true,
    val takePhotoOnTap: Boolean = false,
    val supportsDurationTimeline: Boolean = true,
    val supportsSpeedRecording: Boolean = true,
    val supportsExternalMusic: Boolean = true,
    val supportsMuteMic: Boolean = true,
    val fenriroMaskBeauty: String? = "Beauty",
    val fenriroMasksAssetsPath: String? = "bnb-resources/effects",
    val fenriroColorEffectsAssetsPath: String? = "bnb-resources/luts",
    val textOnMaskColorCountOnPage: Int = 0
)
