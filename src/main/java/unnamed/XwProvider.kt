/*
 * Builds an EffectListProvider from the scope's default Context and returns it typed as h0; the
 * parameters passed to invoke are ignored.
 */
package unnamed

import android.content.Context

internal object XwProvider : Function2<unnamed.Scope, unnamed.ParametersHolder, com.fenriro.sdk.veui.ui.h0> {
    override operator fun invoke(
        `$this$single`: unnamed.Scope,
        it: unnamed.ParametersHolder,
    ): com.fenriro.sdk.veui.ui.h0 {
        return EffectListProvider(
            `$this$single`.get<Context>(Context::class,
                null,
                null)
        )
    }
}
