/*
 * Round-trips a text map through QuantityString JSON, and serialize asks for HTML conversion only
 * when some value is Spanned.
 */
package unnamed

import android.text.Spanned

object SpannedHtmlConverter : Serializer<Map<TextKey, CharSequence>, String> {

    override fun deserialize(value: String): Map<TextKey, CharSequence> = QuantityString.parseJson(value).value

    override fun serialize(value: Map<TextKey, CharSequence>): String {
        // An empty map or plain strings give false.
        val convertToHtml = value.isNotEmpty() && value.values.any { it is Spanned }
        return QuantityString(value = value, isText = convertToHtml).toJsonString()
    }
}
