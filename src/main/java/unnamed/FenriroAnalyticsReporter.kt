/*
 * Turns export and editor-flow events into a string key and a JSON string of parameters, then
 * hands both to the sender. report first maps the event to a key, and an event with no key is only
 * logged as a warning. Otherwise the parameters are built for that event type and merged with
 * device details. For the init and open events, client details are merged in as well. The merged
 * map is then serialized through JSONObject.
 */
package unnamed

import android.os.Build
import android.util.Log
import com.fenriro.sdk.core.AnalyticsClient
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import java.io.File
import org.json.JSONObject

internal class FenriroAnalyticsReporter(private val sender: AnalyticsClient) : ProgressModule.ProgressBuilder {

    private fun getClientInfo() = mapOf(
        "token" to EditorLicenseManager.getLicense().clientType.name.lowercase()
    )
    private fun getDeviceInfo() = mapOf(
        "os_version" to Build.VERSION.SDK_INT,
        "device" to getDeviceName(),
        "sdk_version" to "1.0.17.1",
    )

    private fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER.lowercase()
        val model = Build.MODEL.lowercase()
        // For example, maker "acme" with model "acme x1" gives "acme x1", while model "x1" gives
        // "acme x1".
        return if (model.contains(manufacturer)) model else "$manufacturer $model"
    }

    /**
     * A null key means the event is not sent, and report logs a warning instead.
     */
    private fun ExportEvent.getEventKey() = when (this) {
        is ExportResult.ExportFinished -> "export"
        is EditorEvent.EmptyEvent -> "init"
        is EditorEvent.VideoEditorOpened  -> "present"
        else -> null
    }

    /**
     * Returns the file name of the first visual item whose source type is 0,
     * or an empty string if there is none.
     */
    private fun Timeline.getLutName() = visualStack.firstOrNull{
        it.effect.type == 0
    }?.let{
        // Keeps only the text after the last separator, and a path with no separator is returned
        // whole.
        it.effect.getName().substringAfterLast(File.separator)
    }.orEmpty()

    private fun Timeline.getVisualAndTimeEffectsIds(): List<Long> =
        (visualStack + speedStack).mapNotNull { clip ->
            val source = clip.effect
            when (source.type) {
                // Only sources of type 1 or 3 are looked up, and a null lookup result is dropped
                // by mapNotNull, so unregistered effect classes are skipped.
                1, 3 -> EffectRegistry.findIdByClass(source.javaClass)
                else -> null
            }
        }

    private fun ExportEvent.getEventParams() = when (this) {
        is ExportResult.ExportFinished -> {
            // Resolutions, effect ids and LUT names go into sets, so a repeat across several
            // exported items counts once. Export duration sums every item, but video duration
            // comes only from the first item, or 0 when there are no items.
            mapOf(
                "video_resolutions" to info.map { it.size.toString() }.toSet(),
                "fx_effects" to info.map { it.effects.getVisualAndTimeEffectsIds() }.flatten().toSet(),
                "export_duration" to milli2sec(info.sumOf { it.exportTaskDurationMs }),
                "video_duration" to milli2sec(info.firstOrNull()?.exportedVideoDurationMs ?: 0L),
                "color_effects" to info.map { it.effects.getLutName() }.toSet().firstOrNull().orEmpty(),
                "video_count" to info.size,
            ) + getDeviceInfo()
        }
        is EditorEvent.EmptyEvent -> { getDeviceInfo() + getClientInfo() }
        is EditorEvent.VideoEditorOpened -> {
            (mapOf(
                "entry_point" to entryPoint.name.lowercase()
            ) + getDeviceInfo() + getClientInfo())
        }
        else -> emptyMap<String, Any>()
    }.let { JSONObject(it).toString() }

    override fun report(event: ExportEvent) {
        event.getEventKey().let { key ->
            if (key.isNullOrEmpty()) {
                Log.w(TAG, "Key for $event is missing!")
            } else {
                event.getEventParams().let { params ->
                    Log.d(TAG, "Report: $key - $params")
                    sender.sendEvent(key, params)
                }
            }
        }
    }

    private companion object {
        private const val TAG = "FenriroAnalyticsReporter"
    }
}
