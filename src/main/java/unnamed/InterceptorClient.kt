/*
 * Runs a request through a chain of interceptors: the builder's interceptors in the order added,
 * then InflaterInterceptor last. Clients come from Builder; the companion keeps one shared
 * instance that getOrCreate builds on first use and installInstance can replace.
 */
package unnamed

import androidx.annotation.MainThread
import io.github.inflationx.viewpump.InflateResult

class InterceptorClient private constructor(
    private val interceptors: List<Interceptor>,
    val retryOnConnectionFailure: Boolean,
    val followSslRedirects: Boolean,
    val followRedirects: Boolean
) {

    /**
     * InflaterInterceptor is always appended at the end, so with interceptors A and B the chain is
     * A, B, InflaterInterceptor.
     */
    private val effectiveInterceptors = (interceptors + InflaterInterceptor()).toList()

    /**
     * Each call builds a fresh chain starting at index 0, so no chain state is carried from one
     * request to the next.
     */
    fun execute(originalRequest: InflateRequest): InflateResult {
        return RealInterceptorChain(
            interceptors = effectiveInterceptors,
            index = 0,
            request = originalRequest
        ).proceed(originalRequest)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()

        private val defaultClientHolder by lazy { newBuilder().build() }

        /**
         * Plain field with no locking; getOrCreate is meant for the main thread only.
         */
        private var instance: InterceptorClient? = null

        @MainThread
        fun getOrCreate(): InterceptorClient {
            var interceptorClient = instance

            // The first call creates a default client with no user interceptors and keeps it for
            // later calls.
            if (interceptorClient == null) {
                interceptorClient = newBuilder().build()
                instance = interceptorClient
            }

            return interceptorClient
        }

        @JvmStatic
        fun installInstance(instance: InterceptorClient?) {
            this.instance = instance
        }

    }

    class Builder {
        private val interceptors = mutableListOf<Interceptor>()
        private var retryOnConnectionFailure = true
        private var followSslRedirects = true
        private var followRedirects = false


        fun addInterceptor(interceptor: Interceptor) = apply {
            interceptors.add(interceptor)
        }

        fun build(): InterceptorClient {
            return InterceptorClient(
                interceptors = interceptors.toList(),
                retryOnConnectionFailure = retryOnConnectionFailure,
                followSslRedirects = followSslRedirects,
                followRedirects = followRedirects
            )
        }
    }
}
