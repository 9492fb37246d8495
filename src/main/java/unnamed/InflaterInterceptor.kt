/*
 * Ends the chain with the fallback creator and never calls proceed; with no view created, the
 * response keeps the requested name.
 */
package unnamed

import android.view.View
import io.github.inflationx.viewpump.InflateResult

internal class InflaterInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): InflateResult {
        val request = chain.request()
        val createdView: View? = request.fallbackViewCreator.onCreateView(request.parent, request.name, request.context, request.attrs)
        return InflateResult(createdView, createdView?.javaClass?.name ?: request.name, request.context, request.attrs)
    }
}
