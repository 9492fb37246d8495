/*
 * Builds the Retrofit implementation of EffectsApi once, on an OkHttp client with logging,
 * network-availability and expired-token interceptors and configurable timeouts. Reading
 * effectsApi triggers buildRetrofit, which builds the client and reads the logging interceptor.
 * Responses are parsed with Moshi.
 */
package com.fenriro.sdk.arcloud.data.source.remote

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

internal class EffectsApiFactory(
    private val networkAvailabilityInterceptor: Interceptor,
    private val expiredTokenInterceptor: Interceptor,
    private val loggingEnabled: Boolean = false,
    private val connectTimeoutSeconds: Long = 30,
    private val readTimeoutSeconds: Long = 30,
    private val writeTimeoutSeconds: Long = 30
) {

    /**
     * Default lazy is synchronized, so concurrent first reads share one Retrofit instance.
     */
    val effectsApi: EffectsApi by lazy {
        buildRetrofit().create(EffectsApi::class.java)
    }

    /**
     * Unsynchronized lazy is enough because it is only read while building the client inside
     * effectsApi's synchronized initializer.
     */
    private val loggingInterceptor: Interceptor by lazy(mode = LazyThreadSafetyMode.NONE) {
        HttpLoggingInterceptor().apply {
            level = if (loggingEnabled) {
                HttpLoggingInterceptor.Level.BODY
            } else {
                HttpLoggingInterceptor.Level.NONE
            }
        }
    }

    private fun createClientBuilder(): OkHttpClient.Builder {
        return OkHttpClient().newBuilder().apply {
            // Application interceptors run in the order added, so logging sees each request before
            // the other two act on it.
            addInterceptor(loggingInterceptor)
            addInterceptor(networkAvailabilityInterceptor)
            addInterceptor(expiredTokenInterceptor)
            connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
            readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
            writeTimeout(writeTimeoutSeconds, TimeUnit.SECONDS)
        }
    }

    private fun buildRetrofit(): Retrofit {
        return Retrofit.Builder()
            .client(createClientBuilder().build())
            // The base URL is not used: every request passes its full URL
            .baseUrl("http://localhost/")
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }
}
