/*
 * Runs a request through an ordered interceptor list. Each proceed builds the next chain one index
 * further, which lets an interceptor swap the request. Proceeding past the last interceptor throws
 * AssertionError.
 */
package unnamed

import io.github.inflationx.viewpump.InflateResult

internal class RealInterceptorChain(
    private val interceptors: List<Interceptor>,
    private val index: Int,
    private val request: InflateRequest
) : Interceptor.Chain {

    override fun request() = request

    override fun proceed(request: InflateRequest): InflateResult {
        if (index >= interceptors.size) throw AssertionError("no interceptors added to the chain")
        val next = RealInterceptorChain(interceptors, index + 1, request)
        return interceptors[index].intercept(next)
    }
}
