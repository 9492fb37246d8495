/*
 * Reads the config.json inside an effect's directory and pulls out the first user text area and
 * the record duration. Each public getter reads the file again. Every failure falls back to a
 * default: null for the text area and 0 for the duration.
 */
package com.fenriro.sdk.core

import android.net.Uri
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

internal class EffectConfigParser {

    fun getUserTextArea(effectUri: Uri): String? {
        // A missing or unreadable file skips parsing and gives null.
        return readFileText(buildConfigUri(effectUri))?.let(::parseUserTextArea)
    }

    fun getRecordDurationMs(effectUri: Uri): Long {
        return readFileText(buildConfigUri(effectUri))?.let(::parseRecordDuration) ?: 0L
    }

    private fun parseUserTextArea(effectConfig: String): String? {
        try {
            val root = JSONObject(effectConfig)
            val textAreas = root.getJSONArray("userTextAreas")
            // An empty userTextAreas array gives null. A missing key or area field throws a
            // JSONException, which is logged and also gives null.
            if (textAreas.length() > 0) {
                return textAreas.getJSONObject(0).getString("area")
            }
        } catch (e: JSONException) {
            Log.w("EffectConfigParser", e)
        }

        return null
    }

    private fun parseRecordDuration(effectConfig: String): Long {
        return try {
            val root = JSONObject(effectConfig)
            // The config holds whole seconds, so a value of 15 becomes 15000 ms. A missing or
            // non-numeric value gives 0.
            TimeUnit.SECONDS.toMillis(root.getLong("recordDuration"))
        } catch (e: JSONException) {
            Log.w("EffectPlayerHelper", e)
            0L
        }
    }

    private fun buildConfigUri(effectUri: Uri): String {
        // The URI's string form is later opened as a File, so effectUri has to be a plain path
        // with no scheme, or else the read fails and the defaults apply.
        return effectUri.buildUpon()
            .appendPath("config.json")
            .build()
            .toString()
    }

    private fun readFileText(fileName: String): String? {
        return try {
            FileInputStream(File(fileName)).let {
                // The buffer is sized by available() and filled with one read. Any IOException,
                // including a missing file, gives null.
                val buffer = ByteArray(it.available())
                it.read(buffer)
                it.close()
                String(buffer, Charset.forName("UTF-8"))
            }
        } catch (e: IOException) {
            Log.w("EffectConfigParser", e)
            null
        }
    }
}
