/*
 * Reads the camera screen settings from a JSON stream; a key that is absent keeps the default of
 * CameraConfig. Malformed JSON throws JSONException.
 */
package unnamed

import java.io.InputStream
import org.json.JSONObject

/**
 * Holds no state, so parse can be called any number of times, each call building a fresh
 * CameraConfig.
 */
object CameraConfigParser {

    fun parse(inputStream: InputStream): CameraConfig {
        // The reader, and the stream under it, is closed once the whole text is read; JSONObject
        // then parses it, so malformed input throws only after the stream is closed.
        val json = JSONObject(inputStream.bufferedReader().use { it.readText() })
        // Taking the fallbacks from a default-built CameraConfig keeps every default in one place.
        val defaults = CameraConfig()
        // Each optLong, optBoolean or optInt returns the fallback when its key is absent.
        // optString returns an empty string for a missing key, and ifEmpty turns that into the
        // default, so an explicit "" also yields the default.
        return CameraConfig(
            minRecordedTotalVideoDurationMs = json.optLong("minRecordedTotalVideoDurationMs", defaults.minRecordedTotalVideoDurationMs),
            maxRecordedTotalVideoDurationMs = json.optLong("maxRecordedTotalVideoDurationMs", defaults.maxRecordedTotalVideoDurationMs),
            minRecordedChunkVideoDurationMs = json.optLong("minRecordedChunkVideoDurationMs", defaults.minRecordedChunkVideoDurationMs),
            supportsFlashlight = json.optBoolean("supportsFlashlight", defaults.supportsFlashlight),
            supportsMultiRecords = json.optBoolean("supportsMultiRecords", defaults.supportsMultiRecords),
            takePhotoOnTap = json.optBoolean("takePhotoOnTap", defaults.takePhotoOnTap),
            supportsDurationTimeline = json.optBoolean("supportsDurationTimeline", defaults.supportsDurationTimeline),
            supportsSpeedRecording = json.optBoolean("supportsSpeedRecording", defaults.supportsSpeedRecording),
            supportsExternalMusic = json.optBoolean("supportsExternalMusic", defaults.supportsExternalMusic),
            supportsMuteMic = json.optBoolean("supportsMuteMic", defaults.supportsMuteMic),
            fenriroMaskBeauty = json.optString("fenriroMaskBeauty").ifEmpty { defaults.fenriroMaskBeauty },
            fenriroMasksAssetsPath = json.optString("fenriroMasksAssetsPath").ifEmpty { defaults.fenriroMasksAssetsPath },
            fenriroColorEffectsAssetsPath = json.optString("fenriroColorEffectsAssetsPath").ifEmpty { defaults.fenriroColorEffectsAssetsPath },
            textOnMaskColorCountOnPage = json.optInt("textOnMaskColorCountOnPage", defaults.textOnMaskColorCountOnPage)
        )
    }
}
