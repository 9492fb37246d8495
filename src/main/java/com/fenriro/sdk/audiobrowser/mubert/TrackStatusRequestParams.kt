/*
 * Holds the "TrackStatus" method name and its BaseParams for Moshi to write as a JSON request.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TrackStatusRequestParams(
    @Json(name = "method")
    val method: String = "TrackStatus",
    @Json(name = "params")
    val params: BaseParams
)
