/*
 * Retrofit calls for the effects list and an effect's raw body, each taking a full URL.
 */
package com.fenriro.sdk.arcloud.data.source.remote

import com.fenriro.sdk.arcloud.data.source.model.RemoteEffectsResponse
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

@JvmSuppressWildcards
internal interface EffectsApi {
    @GET
    suspend fun getEffects(@Url url: String?): RemoteEffectsResponse

    /**
     * Streaming leaves large archives unbuffered in memory.
     */
    @Streaming
    @GET
    suspend fun getEffectData(@Url url: String?): ResponseBody
}
