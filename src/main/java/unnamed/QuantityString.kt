/*
 * Holds keyed texts plus an isText flag and converts them to and from a JSON object with a "value"
 * map and an "isText" boolean. parseJson turns the entries of that map back into TextKey keys, and
 * toJsonString writes each key by its name, so the two mirror each other.
 */
package unnamed

import androidx.core.text.HtmlCompat

import org.json.JSONObject

class QuantityString(
    val value: Map<TextKey, CharSequence>, private val isText: Boolean
) {
    companion object {
        fun parseJson(jsonString: String): QuantityString {
            val json = JSONObject(jsonString)
            val value = json.getJSONObject("value")
            val isText = json.getBoolean("isText")

            val textWithKey = mutableMapOf<TextKey, CharSequence>()
            // names() is null for an empty "value" object, so that case yields an empty map rather
            // than failing.
            value.names()?.let { names ->
                for (i in 0 until names.length()) {
                    val name = names.getString(i)
                    var stringValue = value.getString(name) as CharSequence
                    // With isText set, each string is parsed as HTML in compact mode, so the map
                    // holds styled text instead of the raw markup.
                    if (isText) {
                        stringValue = HtmlCompat.fromHtml(
                            stringValue.toString(), HtmlCompat.FROM_HTML_MODE_COMPACT
                        )
                    }
                    // Keys are looked up with TextKey.valueOf, matching the name form that
                    // toJsonString writes.
                    textWithKey[TextKey.valueOf(name)] = stringValue
                }
            }

            return QuantityString(textWithKey, isText)
        }
    }

    fun toJsonString(): String {
        val json = JSONObject()

        val jsonStringMap = JSONObject()
        value.forEach { (textKey, string) ->
            jsonStringMap.put(textKey.name, string)
        }
        json.put("value", jsonStringMap)

        json.put("isText", isText)

        return json.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is QuantityString) return false

        if (value != other.value) return false
        if (isText != other.isText) return false

        return true
    }

    override fun hashCode(): Int {
        var result = value.hashCode()
        result = 31 * result + if (isText) 1 else 0
        return result
    }

    override fun toString(): String {
        return "QuantityString(value=$value, isText=$isText)"
    }
}
