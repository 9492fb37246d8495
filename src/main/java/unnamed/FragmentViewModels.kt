/*
 * Creates a fragment's ViewModel by taking the Koin scope for this fragment from KoinContext and
 * passing the qualifier, extras, owner and parameters on to createViewModel.
 */
package unnamed

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import kotlin.reflect.KClass
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

fun <T : ViewModel> Fragment.fragmentViewModel(
    qualifier: Qualifier?,
    extras: (() -> Bundle)?,
    owner: () -> ViewModelHolder,
    clazz: KClass<T>,
    parameters: (() -> ParametersHolder)?
): T = getDefaultScope().createViewModel(
    qualifier, extras, owner, clazz, parameters
)

/**
 * The view model of the given owner's store (for example the host activity's, to share it),
 * created on first access.
 */
inline fun <reified T : ViewModel> Fragment.viewModel(noinline owner: () -> ViewModelHolder): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE) { fragmentViewModel(null, null, owner, T::class, null) }
