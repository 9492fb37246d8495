/*
 * Resolves ViewModel instances from a Scope. resolveViewModelForOwner collects the owner's store
 * and saved-state registry owner, the qualifier, the class, the parameters and an optional state
 * bundle into ViewModelParams. resolveViewModel then builds a resolver for those params and asks
 * it for the instance.
 */
package unnamed

import android.os.Bundle
import androidx.lifecycle.ViewModel
import kotlin.reflect.KClass
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Android Stable ViewModel instance
 */
fun <T : ViewModel> Scope.resolveViewModel(viewModelParameters: ViewModelParams<T>): T
{
    val viewModelResolver = viewModelResolver(viewModelParameters)
    return viewModelResolver.resolveInstance(viewModelParameters)
}

/**
 * Android Stable ViewModel instance
 */
fun <T : ViewModel> Scope.resolveViewModelForOwner(
    qualifier: Qualifier?,
    state: (() -> Bundle?)?,
    owner: () -> ViewModelHolder,
    clazz: KClass<T>,
    parameters: (() -> ParametersHolder)?
): T
{
    // The owner lambda is invoked exactly once, so the store and the registry owner always come
    // from the same holder.
    val viewModelOwner = owner()
    // The state lambda runs right away, and a null lambda yields a null bundle, while parameters
    // stays a lambda for the resolver.
    val params =
        ViewModelParams(
            clazz,
            qualifier,
            parameters,
            state?.invoke(),
            viewModelOwner.getViewModelStore(),
            viewModelOwner.getSavedStateRegistryOwner()
        )
    return resolveViewModel(params)
}
