/*
 * A parameter holder that answers requests for SavedStateHandle with the given state. Every other
 * type goes to the parent's value lookup.
 */
package unnamed

import androidx.lifecycle.SavedStateHandle
import kotlin.reflect.KClass
import org.koin.core.parameter.ParametersHolder

class SavedStateParams(
    private val state: SavedStateHandle,
    values: List<Any?>
) : ParametersHolder(values.toMutableList()) {
    override fun <T> getOrNull(clazz: KClass<*>): T? =
        if (clazz == SavedStateHandle::class) state as T
        else super.getOrNull(clazz)

    companion object {
        // Copies the existing params' values so the state handle can be added to them.
        fun create(state: SavedStateHandle, params: ParametersHolder) =
            SavedStateParams(state, params.values)
    }
}
