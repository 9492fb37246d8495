/*
 * Stand-in for the reword library's inflate interceptor (not served): after the rest of the chain
 * has created a view, it hands the view and its XML attributes to the registered view
 * transformers, which set the texts from the string resources the attributes name.
 */
package unnamed

import io.github.inflationx.viewpump.InflateResult

object RewordInterceptor : Interceptor {
    private val registry = ViewTransformerRegistry().apply {
        register(HintTransformer)
        register(CollapsingToolbarTransformer)
    }

    override fun intercept(chain: Interceptor.Chain): InflateResult {
        val result = chain.proceed(chain.request())
        val view = result.view ?: return result
        val attrs = result.attrs ?: return result
        registry.transformView(view, attrs)
        return result
    }
}
