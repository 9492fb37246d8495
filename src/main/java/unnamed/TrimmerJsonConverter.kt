/*
 * Converts editor session ranges to and from a JSON object with a "sources" array. Each entry
 * holds uri, from, to and the rotation enum name, and fromJson reads back exactly what toJson
 * writes.
 */
package unnamed

import android.net.Uri
import com.fenriro.sdk.core.Rotation
import org.json.JSONObject

object TrimmerJsonConverter {

    private fun EditorSessionData.SessionRange.toSourceMap() = mapOf(
        "uri" to uri.toString(),
        "from" to from,
        "to" to to,
        "rotation" to rotation.name
    )

    fun toJson(params: EditorSessionData): JSONObject {
        return JSONObject(mapOf("sources" to params.sessions.map { it.toSourceMap() }.toTypedArray()))
    }

    /**
     * A missing key, wrong type or unknown rotation name throws inside runCatching, so the whole
     * result is null rather than a partial list.
     */
    fun fromJson(trimmerJsonObject: JSONObject): EditorSessionData? {
        return runCatching {

            val sourceJsonArray = trimmerJsonObject.getJSONArray("sources")

            val list = mutableListOf<EditorSessionData.SessionRange>()
            for (i in 0 until sourceJsonArray.length()) {
                val sourceJson = sourceJsonArray.getJSONObject(i)

                // Stored URIs may contain escaping backslashes
                val uri = Uri.parse(sourceJson.getString("uri").replace("\\", ""))
                val trimStart = sourceJson.getLong("from")
                val trimEnd = sourceJson.getLong("to")
                // valueOf needs the exact enum name, which matches what toSourceMap writes through
                // rotation.name.
                val rotation = Rotation.valueOf(sourceJson.getString("rotation"))

                val sessionRange = EditorSessionData.SessionRange(
                    uri,
                    trimStart,
                    trimEnd,
                    rotation
                )
                list.add(sessionRange)
            }
            EditorSessionData(list)
        }.getOrNull()
    }
}
