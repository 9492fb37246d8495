/*
 * Builds the BaseMediaRepository from the scope's Context and the Long registered under the
 * "minVideoSourceDuration" qualifier, passed as its minDurationMs.
 */
package unnamed

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

import android.content.Context

internal object MinDurationValidatorDefinition : Function2<Scope, ParametersHolder, BaseMediaRepository> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder) = BaseMediaRepository(
        context = scope.get(clazz = Context::class),
        minDurationMs = scope.get(clazz = Long::class, qualifier = nameFromStringAlt("minVideoSourceDuration")),
    )
}
