/*
 * Serves ClockSource by resolving the scope's BaseMediaRepository binding rather than building a
 * new object.
 */
package unnamed

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object ValidatorBindingDefinition : Function2<Scope, ParametersHolder, ClockSource> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): ClockSource = scope.get(clazz = BaseMediaRepository::class)
}
