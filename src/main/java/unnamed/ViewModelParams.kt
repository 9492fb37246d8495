/*
 * Holds the inputs passed together with a ViewModelStore: the model class, an optional qualifier,
 * a parameter supplier, default arguments and a saved-state owner.
 */
package unnamed

import android.os.Bundle
import androidx.lifecycle.ViewModelStore
import androidx.savedstate.SavedStateRegistryOwner

class ViewModelParams<T>(
    val modelClass: EffectClass<T>,
    val factory: Qualifier?,
    val initializers: (() -> ParametersHolder)?,
    val defaultArgs: Bundle?,
    val viewModelStore: ViewModelStore,
    val savedStateRegistryOwner: SavedStateRegistryOwner?
)
