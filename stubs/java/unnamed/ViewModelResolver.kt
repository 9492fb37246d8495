/*
 * Stand-in for koin-android's view-model resolution internals, for the ViewModelParams pieces:
 * a ViewModelProvider over the params' store whose factory gets the view model from the Koin
 * scope (with the params' qualifier and parameters, plus a SavedStateHandle when a registry owner
 * is given), and the lookup that keys a qualified view model by its qualifier.
 */
package unnamed

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

fun <T : ViewModel> Scope.viewModelResolver(params: ViewModelParams<T>): ViewModelProvider {
    val scope = this
    val registryOwner = params.savedStateRegistryOwner
    val factory: ViewModelProvider.Factory = if (registryOwner != null) {
        object : AbstractSavedStateViewModelFactory(registryOwner, params.defaultArgs) {
            override fun <VM : ViewModel> create(key: String, modelClass: Class<VM>, handle: SavedStateHandle): VM =
                scope.get(params.modelClass, params.factory) {
                    SavedStateParams.create(handle, params.initializers?.invoke() ?: ParametersHolder())
                }
        }
    } else {
        object : ViewModelProvider.Factory {
            override fun <VM : ViewModel> create(modelClass: Class<VM>): VM =
                scope.get(params.modelClass, params.factory, params.initializers)
        }
    }
    return ViewModelProvider(params.viewModelStore, factory)
}

fun <T : ViewModel> ViewModelProvider.resolveInstance(params: ViewModelParams<T>): T {
    val javaClass = params.modelClass.java
    val qualifier = params.factory ?: return get(javaClass)
    return get(qualifier.value + "_" + javaClass.name, javaClass)
}
