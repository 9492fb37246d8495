/*
 * Sets the shared ContextProvider context on construction and loads the native fenriro library once
 * per class load. a() copies effect resources, then passes their directory path and the token on.
 */
package unnamed

import android.content.Context
import com.fenriro.sdk.utils.ContextProvider

class EffectPlayerSession(
    private val context: Context,
    private val effectPlayerResourceManager: EffectResourceManager,
    private val faceArToken: String
) : com.fenriro.sdk.core.s {

    init {
        ContextProvider.setContext(context)
    }

    override fun a() {
        effectPlayerResourceManager.copyResources()
        com.fenriro.sdk.recognizer.a.a(arrayListOf(effectPlayerResourceManager.resourcesDir.absolutePath), faceArToken)
    }

    companion object {
        init {
            System.loadLibrary("fenriro")
        }
    }
}
