/*
 * Wraps BaseParams under "params" with a "method" string that defaults to GetPlayMusic.
 */
package com.fenriro.sdk.audiobrowser.mubert

import unnamed.uh4
import unnamed.wh4

@wh4(generateAdapter = true)
data class GetPlayMusicRequestParams(
    @uh4(name = "method")
    val method: String = "GetPlayMusic",

    @uh4(name = "params")
    val params: BaseParams
)
