/*
 * Holds the inputs passed together with a ViewModelStore: the model class, an optional qualifier,
 * a parameter supplier, default arguments and a saved-state owner.
 */
package unnamed

import android.os.Bundle
import androidx.lifecycle.ViewModelStore
import androidx.savedstate.SavedStateRegistryOwner
import kotlin.reflect.KClass
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ViewModelParams<T : Any>(
    val modelClass: KClass<T>,
    val factory: Qualifier?,
    val initializers: (() -> ParametersHolder)?,
    val defaultArgs: Bundle?,
    val viewModelStore: ViewModelStore,
    val savedStateRegistryOwner: SavedStateRegistryOwner?
)
