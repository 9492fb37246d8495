/*
 * Adds lenient getters to org.json's JSONObject. A missing or unconvertible key logs a warning and
 * returns null instead of throwing. getFloat narrows getDouble's value and still throws.
 */
package unnamed

import android.util.Log
import org.json.JSONException
import org.json.JSONObject

fun JSONObject.getStringOrNull(key: String): String? = try {
    getString(key)
} catch (e: JSONException) {
    Log.w("JsonEx", "Key: $key not exist")
    null
}


fun JSONObject.getBooleanOrNull(key: String): Boolean? = try {
    getBoolean(key)
} catch (e: JSONException) {
    Log.w("JsonEx", "Key: $key not exist")
    null
}


/**
 * Converts through Double, so the result is rounded to Float precision.
 */
fun JSONObject.getFloat(key: String): Float {
    return getDouble(key).toFloat()
}

fun JSONObject.getLongOrNull(key: String): Long? = try {
    getLong(key)
} catch (e: JSONException) {
    Log.w("JsonEx", "Key: $key not exist")
    null
}
