/*
 * Reads the music editor settings from a JSON stream; a key that is absent keeps the default of
 * MusicEditorConfig. Malformed JSON throws JSONException.
 */
package unnamed

import java.io.InputStream
import org.json.JSONObject

object MusicEditorConfigParser {

    fun parse(inputStream: InputStream): MusicEditorConfig {
        val json = JSONObject(inputStream.bufferedReader().use { it.readText() })
        val defaults = MusicEditorConfig()
        return MusicEditorConfig(
            maxTrackCount = json.optInt("maxTrackCount", defaults.maxTrackCount),
            minTrackDurationMs = json.optLong("minTrackDurationMs", defaults.minTrackDurationMs),
            minVoiceRecordDurationMs = json.optLong("minVoiceRecordDurationMs", defaults.minVoiceRecordDurationMs),
            totalDuration = json.optLong("totalDuration", defaults.totalDuration)
        )
    }
}
