/*
 * Supplies a new DefaultFrameProvider, taking nothing from the scope.
 */
package unnamed

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object EffectProviderDefinition : Function2<Scope, ParametersHolder, FrameProvider> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder) = DefaultFrameProvider()
}
