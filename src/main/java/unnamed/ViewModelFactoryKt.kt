/*
 * Builds a ViewModel of the given class for this host by forwarding every argument, plus the host
 * scope's sourceSet, to composeViewModel.
 */
package unnamed

import android.os.Bundle
import androidx.lifecycle.ViewModel

fun <T : ViewModel> ViewModelHost.createViewModel(
    qualifier: Qualifier?,
    extras: (() -> Bundle)?,
    owner: () -> ViewModelHolder,
    clazz: EffectClass<T>,
    parameters: (() -> ParametersHolder)?
): T {
    return composeViewModel(
        scope.sourceSet,
        qualifier,
        extras,
        owner,
        clazz,
        parameters
    )
}
