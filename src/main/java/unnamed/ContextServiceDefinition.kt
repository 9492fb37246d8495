/*
 * Supplies the AlertDialogHost as an AlertDialogPresenter built on the Context resolved from the
 * scope.
 */
package unnamed

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

import android.content.Context

internal object ContextServiceDefinition : Function2<Scope, ParametersHolder, AlertDialogHost> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder) = AlertDialogPresenter(context = scope.get(Context::class))
}
