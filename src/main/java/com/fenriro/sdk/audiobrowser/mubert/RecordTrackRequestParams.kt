/*
 * Pairs RecordTrackParams under "params" with a "method" name that defaults to RecordTrack when
 * omitted.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecordTrackRequestParams(
    @Json(name = "method")
    val method: String = "RecordTrack",
    @Json(name = "params")
    val params: RecordTrackParams
)
