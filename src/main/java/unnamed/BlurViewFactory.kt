/*
 * Builds a c by creating a RenderScript context from the scope's default Context and handing it to
 * b.
 */
package unnamed

import android.content.Context
import android.renderscript.RenderScript

internal object BlurViewFactory : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, com.fenriro.sdk.core.ui.widget.blur.c> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): com.fenriro.sdk.core.ui.widget.blur.c {
        // RenderScript.create runs on every invoke, so each result gets its own RenderScript
        // instance, and b holds it from then on.
        return com.fenriro.sdk.core.ui.widget.blur.b(
            RenderScript.create(
                scope.get<Context>(
                    Context::class,
                    null,
                    null,
                )
            )
        )
    }
}
