/*
 * Extends BaseParams with five string track settings and passes the key up to the parent
 * constructor.
 */
package com.fenriro.sdk.audiobrowser.mubert

import unnamed.uh4
import unnamed.wh4

@wh4(generateAdapter = true)
class RecordTrackParams(
    mubertApiKey: String,
    @uh4(name = "playlist")
    val playlist: String,
    @uh4(name = "duration")
    val duration: String,
    @uh4(name = "format")
    val format: String,
    @uh4(name = "intencity")
    val intencity: String,
    @uh4(name = "bitrate")
    val bitrate: String,
): BaseParams(mubertApiKey)
