/*
 * Wraps BaseParams under "params" with a "method" string that defaults to GetPlayMusic.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetPlayMusicRequestParams(
    @Json(name = "method")
    val method: String = "GetPlayMusic",

    @Json(name = "params")
    val params: BaseParams
)
