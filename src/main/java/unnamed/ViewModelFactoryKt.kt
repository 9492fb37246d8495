/*
 * Builds a ViewModel of the given class for this host by forwarding every argument, plus the host
 * scope's sourceSet, to composeViewModel.
 */
package unnamed

import android.os.Bundle
import androidx.lifecycle.ViewModel
import kotlin.reflect.KClass
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

fun <T : ViewModel> Scope.createViewModel(
    qualifier: Qualifier?,
    extras: (() -> Bundle)?,
    owner: () -> ViewModelHolder,
    clazz: KClass<T>,
    parameters: (() -> ParametersHolder)?
): T {
    return resolveViewModelForOwner(
        qualifier,
        extras,
        owner,
        clazz,
        parameters
    )
}
