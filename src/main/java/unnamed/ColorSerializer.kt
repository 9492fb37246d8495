/*
 * Converts ColorParams to and from JSON that holds only the title; if reading the title fails,
 * fromJson returns null.
 */
package unnamed

import org.json.JSONObject

object ColorSerializer {
    fun toJson(color: ColorParams): JSONObject {
        return JSONObject(mapOf("title" to color.title))
    }

    fun fromJson(jsonObject: JSONObject): ColorParams? {
        return runCatching {
            ColorParams(jsonObject.getString("title"))
        }.getOrNull()
    }
}
