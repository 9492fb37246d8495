/*
 * Three calls each send a request wrapper whose method default matches the string given to qk6.
 * Responses are typed Any, so callers must cast or parse them. downloadFile takes a url string and
 * returns h96.
 */
package com.fenriro.sdk.audiobrowser.mubert

import unnamed.al6
import unnamed.ck6
import unnamed.h96
import unnamed.hk6
import unnamed.qk6
import unnamed.yk6

internal interface MubertApi {
    @hk6
    @yk6
    suspend fun downloadFile(@al6 url: String): h96

    @qk6("GetPlayMusic")
    suspend fun loadChannels(@ck6 params: GetPlayMusicRequestParams): Any

    @qk6("RecordTrack")
    suspend fun createTrack(@ck6 params: RecordTrackRequestParams): Any

    @qk6("TrackStatus")
    suspend fun getTrackStatus(@ck6 params: TrackStatusRequestParams): Any
}
