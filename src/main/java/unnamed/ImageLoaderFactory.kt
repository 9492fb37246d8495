/*
 * Builds a GlideImageLoader bound to the host the caller passes as the first parameter, choosing
 * the constructor argument by the host's runtime type.
 */
package unnamed

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment

internal object ImageLoaderFactory : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, ImageLoader> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): ImageLoader {
        // The caller must supply at least one parameter, and only the first one is read.
        val source: kotlin.Any = parameters.elementAt<Any>(0, Any::class)
        // An Activity falls into the Context branch. A String or any other unsupported object
        // reaches the IllegalArgumentException.
        return when (source) {
            is Fragment -> GlideImageLoader(fragment = source)
            is View -> GlideImageLoader(view = source)
            is Context -> GlideImageLoader(context = source)
            else -> {
                throw IllegalArgumentException("Illegal source for GlideImageLoader")
            }
        }
    }
}
