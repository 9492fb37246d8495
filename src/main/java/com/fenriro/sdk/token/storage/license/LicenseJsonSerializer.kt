/*
 * Turns the JSON string from the native token store into an EditorLicense. Any JSONException
 * becomes null, so a missing required key or a wrong type yields no license rather than a partial
 * one. Required keys are client_id, platforms, veSdk and, when time_bomb exists, its six date
 * fields; the rest default to false, null or empty.
 */
package com.fenriro.sdk.token.storage.license

import android.util.Log
import java.util.GregorianCalendar
import org.json.JSONException
import org.json.JSONObject

object LicenseJsonSerializer {

    fun deserialize(rawTokenJson: String): EditorLicense? {
        return try {
            val tokenData = JSONObject(rawTokenJson)
            parseLicense(tokenData)
        } catch (e: JSONException) {
            Log.w("LicenseJsonSerializer", e)
            null
        }
    }

    @Throws(JSONException::class)
    private fun parseLicense(tokenData: JSONObject): EditorLicense {
        val clientId = tokenData.getString("client_id")
        // trial wins when both trial and enterprise are true; neither gives COMMERCIAL.
        val clientType = when {
            tokenData.optBoolean("trial", false) -> EditorLicense.LicenseType.TRIAL
            tokenData.optBoolean("enterprise", false) -> EditorLicense.LicenseType.ENTERPRISE
            else -> EditorLicense.LicenseType.COMMERCIAL
        }
        val clientStatsEnabled = tokenData.optBoolean("stats", false)
        // Only the key's presence counts; its value is never read.
        val supportFaceAR = tokenData.has("features")
        // A non-string value, including JSON null, gives null.
        val arCloudUrl = tokenData.opt("ar_cloud_url") as? String
        val platformsJson = tokenData.getJSONArray("platforms")
        // Case-insensitive, so "android" or "ANDROID" also match.
        val isPlatformSupported = (0 until platformsJson.length()).any { index ->
            platformsJson.optString(index).equals("Android", ignoreCase = true)
        }
        val timeBombJson = tokenData.optJSONObject("time_bomb")
        val timeBombInfo = if (timeBombJson != null) {
            val calendar = GregorianCalendar.getInstance().apply {
                // clear() zeroes the time of day, so both dates fall at midnight in the default
                // time zone.
                clear()
            }
            calendar.set(
                timeBombJson.getInt("year_begin"),
                timeBombJson.getInt("mon_begin") - 1,
                timeBombJson.getInt("day_begin")
            )
            val begin = calendar.time

            // set writes only year, month and day, so the cleared time fields carry over to the
            // end date.
            calendar.set(
                timeBombJson.getInt("year_end"),
                timeBombJson.getInt("mon_end") - 1,
                timeBombJson.getInt("day_end")
            )
            val end = calendar.time

            EditorLicense.TimeBombInfo(begin, end)
        } else {
            null
        }
        val veSdk = tokenData.getJSONObject("veSdk")
        val collectAnalytics = veSdk.optBoolean("collectAnalytics", false)

        val ppEffectsJson = veSdk.optJSONArray("ppEffects")
        val ppEffects = ppEffectsJson?.let { jsonArray ->
            (0 until ppEffectsJson.length()).map { jsonArray.getLong(it) }.toSet()
        } ?: emptySet()
        val supportsPiP = veSdk.optBoolean("supportsPiP", false)
        val supportsFHD = veSdk.optBoolean("supportsFHD", false)
        val supportsBgSeparation = veSdk.optBoolean("supportsBgSeparation", false)
        val supportsAudioBrowser = veSdk.optBoolean("supportsAudioBrowser", false)

        return EditorLicense(
            clientId = clientId,
            clientType = clientType,
            collectAnalytics = clientStatsEnabled && collectAnalytics,
            timeBombInfo = timeBombInfo,
            supportsFaceAR = supportFaceAR,
            postProcessingEffects = ppEffects,
            arCloudUrl = arCloudUrl,
            supportsPip = supportsPiP,
            isPlatformSupported = isPlatformSupported,
            supportsFHD = supportsFHD,
            supportsBgSeparation = supportsBgSeparation,
            supportsAudioBrowser = supportsAudioBrowser
        )
    }
}
