/*
 * Builds the BaseMediaRepository, a ContentMediaRepository, from the scope's Context and the Long
 * registered under the "minVideoSourceDuration" qualifier, passed as its minVideoSourceDuration.
 */
package unnamed

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

import android.content.Context

internal object MinDurationValidatorDefinition : Function2<Scope, ParametersHolder, BaseMediaRepository> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): BaseMediaRepository = ContentMediaRepository(
        context = scope.get(clazz = Context::class),
        minVideoSourceDuration = scope.get(clazz = Long::class, qualifier = nameFromStringAlt("minVideoSourceDuration")),
    )
}
