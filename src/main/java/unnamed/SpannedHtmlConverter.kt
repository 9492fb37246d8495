/*
 * Round-trips a text map through QuantityString JSON, and serialize asks for HTML conversion only
 * when some value is Spanned.
 */
package unnamed

import android.text.Spanned

object SpannedHtmlConverter : TextConverter<Map<TextKey, CharSequence>, String> {

    override fun parse(value: String): Map<TextKey, CharSequence> = QuantityString.parser.parse(value).values

    override fun serialize(value: Map<TextKey, CharSequence>): String {
        // An empty map or plain strings give false.
        val convertToHtml = value.isNotEmpty() && value.values.any { it is Spanned }
        return QuantityString(values = value, convertToHtml = convertToHtml).toJsonString()
    }
}
