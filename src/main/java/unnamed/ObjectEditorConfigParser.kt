/*
 * Reads the object editor settings from a JSON stream; a key that is absent keeps the default of
 * ObjectEditorConfig. Malformed JSON throws JSONException.
 */
package unnamed

import java.io.InputStream
import org.json.JSONObject

object ObjectEditorConfigParser {

    fun parse(inputStream: InputStream): ObjectEditorConfig {
        val json = JSONObject(inputStream.bufferedReader().use { it.readText() })
        val defaults = ObjectEditorConfig()
        return ObjectEditorConfig(
            objectMaxVisibleTimelineCount = json.optInt("objectMaxVisibleTimelineCount", defaults.objectMaxVisibleTimelineCount),
            objectInitialTimelineCount = json.optInt("objectInitialTimelineCount", defaults.objectInitialTimelineCount),
            objectEffectDefaultDuration = json.optLong("objectEffectDefaultDuration", defaults.objectEffectDefaultDuration),
            objectEffectMinDurationMs = json.optLong("objectEffectMinDurationMs", defaults.objectEffectMinDurationMs),
            showObjectEffectsTogether = json.optBoolean("showObjectEffectsTogether", defaults.showObjectEffectsTogether),
            objectEditorVibrateActionDurationMs = json.optLong("objectEditorVibrateActionDurationMs", defaults.objectEditorVibrateActionDurationMs)
        )
    }
}
