/*
 * Supplies a new FileUriConverter, created without any scope dependencies.
 */
package unnamed

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object ItemFactoryDefinition : Function2<Scope, ParametersHolder, FileUriConverter> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder) = FileUriConverter()
}
