/*
 * Wraps a CharSequence with an isText flag and round-trips it through a JSON string. When the flag
 * is set, the stored string is parsed back as HTML; equality and hashing use both fields.
 */
package unnamed

import androidx.core.text.HtmlCompat
import org.json.JSONObject

class StringResource(val value: CharSequence, private val isText: Boolean) {
    fun toJson() = JSONObject().apply {
        put("value", value)
        put("isText", isText)
    }.toString()

    companion object {
        // Throws if either key is missing or has the wrong type, since getString and getBoolean
        // are used.
        fun fromJson(jsonString: String): StringResource = JSONObject(jsonString).run {
            val value = getString("value")
            val isText = getBoolean("isText")
            StringResource(
                if (isText) HtmlCompat.fromHtml(value, 63) else value,
                isText
            )
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StringResource) return false
        return value == other.value && isText == other.isText
    }

    override fun hashCode(): Int {
        var result = value.hashCode()
        // Example: "a" hashes to 97, giving 3008 with isText true and 3007 with it false.
        result = 31 * result + if (isText) 1 else 0
        return result
    }

    override fun toString(): String {
        return "StringResource(value=$value, isText=$isText)"
    }
}
