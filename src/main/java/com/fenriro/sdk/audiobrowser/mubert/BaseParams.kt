/*
 * Holds the API key string, sent and read as JSON key "pat".
 */
package com.fenriro.sdk.audiobrowser.mubert

import unnamed.uh4
import unnamed.wh4

@wh4(generateAdapter = true)
open class BaseParams(
    @uh4(name = "pat")
    val mubertApiKey: String
)
