/*
 * Builds the Retrofit-backed GiphyStickerApi on first use and reuses it afterwards. The lazies
 * chain: the API instance needs the Retrofit instance, which is built on an OkHttp client carrying
 * the network-availability interceptor, then the api_key interceptor, with 60-second connect, read
 * and write timeouts, and a Moshi converter.
 */
package com.fenriro.sdk.veui.data.stickers

import com.cylelix.shortvideoapp.BuildConfig
import java.util.concurrent.TimeUnit
import unnamed.EditorConfig
import okhttp3.Interceptor
import retrofit2.converter.moshi.MoshiConverterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit

internal class GiphyStickerApiProvider(
    private val networkAvailabilityInterceptor: Interceptor,
    private val editorConfig: EditorConfig,
) {
    private val giphyStickerApiLazy = lazy { getRetrofit().create(GiphyStickerApi::class.java) }
    private val retrofitLazy = lazy { createRetrofit() }
    /**
     * Read only from createRetrofit, which runs inside retrofitLazy's synchronized initializer.
     */
    private val apiKeyInterceptorLazy = lazy(LazyThreadSafetyMode.NONE) {
        ApiKeyInterceptor(editorConfig.stickersApiKey)
    }

    private fun getApiKeyInterceptor(): ApiKeyInterceptor =
        apiKeyInterceptorLazy.value

    private fun getRetrofit(): Retrofit =
        retrofitLazy.value

    fun getGiphyStickerApi(): GiphyStickerApi =
        giphyStickerApiLazy.value

    private fun createOkHttpClientBuilder(): OkHttpClient.Builder {
        return OkHttpClient().newBuilder().apply {
            // Interceptors run in the order added, so the network-availability check runs before
            // the key is appended.
            addInterceptor(networkAvailabilityInterceptor)
            addInterceptor(getApiKeyInterceptor())
            connectTimeout(60, TimeUnit.SECONDS)
            readTimeout(60, TimeUnit.SECONDS)
            writeTimeout(60, TimeUnit.SECONDS)
        }
    }

    private fun createRetrofit(): Retrofit {
        val okHttpClient = createOkHttpClientBuilder().build()
        return Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(BuildConfig.BASE_URL + "giphy/v1/stickers/")
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }
}
