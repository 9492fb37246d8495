/*
 * Run with the context while the camera manager is built: hands the context on to the effect
 * engine's shared ContextProvider before the engine is used.
 */
package unnamed

import android.content.Context
import com.fenriro.sdk.core.ContextInitializer
import com.fenriro.sdk.utils.ContextProvider

class EffectStore : ContextInitializer {
    override fun initialize(context: Context) {
        ContextProvider.setContext(context)
    }
}
