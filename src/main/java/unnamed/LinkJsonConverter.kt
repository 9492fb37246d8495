/*
 * Converts an ExportFragmentKey to and from JSON holding its link under "link"; a missing or
 * non-string field yields null.
 */
package unnamed

import org.json.JSONObject

internal object LinkJsonConverter {

    fun toJson(linkOnVideo: ExportFragmentKey): JSONObject {
        return JSONObject(mapOf("link" to linkOnVideo.link))
    }

    fun fromJson(jsonObject: JSONObject): ExportFragmentKey? {
        return kotlin.runCatching {
            ExportFragmentKey(jsonObject.getString("link"))
        }.getOrNull()
    }
}
