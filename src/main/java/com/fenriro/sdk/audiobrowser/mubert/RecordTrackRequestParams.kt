/*
 * Pairs RecordTrackParams under "params" with a "method" name that defaults to RecordTrack when
 * omitted.
 */
package com.fenriro.sdk.audiobrowser.mubert

import unnamed.uh4
import unnamed.wh4

@wh4(generateAdapter = true)
data class RecordTrackRequestParams(
    @uh4(name = "method")
    val method: String = "RecordTrack",
    @uh4(name = "params")
    val params: RecordTrackParams
)
