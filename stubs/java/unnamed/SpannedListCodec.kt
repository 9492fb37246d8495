/*
 * Stand-in for the restring library's string-array resource codec (not served): a list of texts
 * and whether it holds styled text, stored as JSON {"value": [...], "isText": bool}. Styled items
 * are written as HTML and parsed back from HTML.
 */
package unnamed

import android.text.Spanned
import androidx.core.text.HtmlCompat
import org.json.JSONArray
import org.json.JSONObject

class SpannedListCodec(list: List<CharSequence>, private val isSpannedList: Boolean) {
    val items: List<CharSequence> = list

    fun build(): String {
        val array = JSONArray()
        items.forEach { item ->
            array.put(
                if (isSpannedList && item is Spanned) HtmlCompat.toHtml(item, HtmlCompat.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE)
                else item.toString()
            )
        }
        return JSONObject().put("value", array).put("isText", isSpannedList).toString()
    }

    companion object {
        fun parse(json: String): SpannedListCodec {
            val obj = JSONObject(json)
            val isText = obj.getBoolean("isText")
            val array = obj.getJSONArray("value")
            val items = (0 until array.length()).map { i ->
                val value = array.getString(i)
                if (isText) HtmlCompat.fromHtml(value, HtmlCompat.FROM_HTML_MODE_COMPACT) else value
            }
            return SpannedListCodec(items, isText)
        }
    }
}
