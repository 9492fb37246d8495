/*
 * Three calls each send a request wrapper whose method default matches the string given to POST.
 * Responses are typed Any, so callers must cast or parse them. downloadFile takes a url string and
 * returns ResponseBody.
 */
package com.fenriro.sdk.audiobrowser.mubert

import retrofit2.http.Url
import retrofit2.http.Body
import okhttp3.ResponseBody
import retrofit2.http.Streaming
import retrofit2.http.POST
import retrofit2.http.GET

internal interface MubertApi {
    @Streaming
    @GET
    suspend fun downloadFile(@Url url: String): ResponseBody

    @POST("GetPlayMusic")
    suspend fun loadChannels(@Body params: GetPlayMusicRequestParams): Any

    @POST("RecordTrack")
    suspend fun createTrack(@Body params: RecordTrackRequestParams): Any

    @POST("TrackStatus")
    suspend fun getTrackStatus(@Body params: TrackStatusRequestParams): Any
}
