/*
 * Declares HTTP calls for trending and search sticker lists, paged by offset with a default limit
 * of 50, and a raw download of a sticker file by absolute URL.
 */
package com.fenriro.sdk.veui.data.stickers

import retrofit2.http.GET
import retrofit2.http.Query
import okhttp3.ResponseBody
import retrofit2.http.Url

internal interface GiphyStickerApi {

    @GET("trending") suspend fun getTrending(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 50
    ): StickerResponse

    @GET("search") suspend fun search(
        @Query("q") query: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 50
    ): StickerResponse

    @GET suspend fun downloadStickerFile(@Url url: String): ResponseBody
}
