/*
 * Creates a fragment's ViewModel by taking the Koin scope for this fragment from KoinContext and
 * passing the qualifier, extras, owner and parameters on to createViewModel.
 */
package unnamed

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import kotlin.reflect.KClass

fun <T : ViewModel> Fragment.fragmentViewModel(
    qualifier: Qualifier?,
    extras: (() -> Bundle)?,
    owner: () -> ViewModelHolder,
    clazz: KClass<T>,
    parameters: (() -> ParametersHolder)?
): T = createViewModel(
    KoinContext.getScope(this),
    qualifier, extras, owner, clazz, parameters
)
