/*
 * OkHttp interceptor that appends the configured key as an api_key query parameter to every
 * outgoing request URL before passing it down the chain.
 */
package com.fenriro.sdk.veui.data.stickers

import okhttp3.Interceptor
import okhttp3.Response

internal class ApiKeyInterceptor(
    private val apiKey: String
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request
            .url
            .newBuilder()
            .addQueryParameter("api_key", apiKey)
            .build()

        val requestBuilder = request.newBuilder().url(url)
        return chain.proceed(requestBuilder.build())
    }
}
