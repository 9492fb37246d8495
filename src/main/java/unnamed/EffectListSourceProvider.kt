/*
 * Builds an EffectListProvider from the scope's default Context and returns it typed as ItemSource; the
 * parameters passed to invoke are ignored.
 */
package unnamed

import android.content.Context

internal object EffectListSourceProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, com.fenriro.sdk.veui.ui.ItemSource> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): com.fenriro.sdk.veui.ui.ItemSource {
        return EffectListProvider(
            scope.get<Context>(Context::class,
                null,
                null)
        )
    }
}
