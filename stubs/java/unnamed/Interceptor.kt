/*
 * Stand-in for the inflate interceptor contract of the restring ViewPump library (not served):
 * an interceptor gets the chain, may read or replace its InflateRequest, and returns the result of
 * proceeding (or its own). The result type is the served inflationx ViewPump InflateResult.
 */
package unnamed

import io.github.inflationx.viewpump.InflateResult

interface Interceptor {
    fun intercept(chain: Chain): InflateResult

    interface Chain {
        fun request(): InflateRequest

        fun proceed(request: InflateRequest): InflateResult
    }
}
