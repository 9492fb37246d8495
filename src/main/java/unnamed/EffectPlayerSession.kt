/*
 * Sets the shared ContextProvider context on construction and loads the native fenriro library once
 * per class load. release(), which the camera manager calls once as it is built, copies effect
 * resources, then passes their directory path and the token on to start the recognizer.
 */
package unnamed

import android.content.Context
import com.fenriro.sdk.utils.ContextProvider

class EffectPlayerSession(
    private val context: Context,
    private val effectPlayerResourceManager: EffectResourceManager,
    private val faceArToken: String
) : com.fenriro.sdk.core.Releasable {

    init {
        ContextProvider.setContext(context)
    }

    override fun release() {
        effectPlayerResourceManager.copyResources()
        com.fenriro.sdk.recognizer.RecognizerInitializer.initialize(arrayListOf(effectPlayerResourceManager.resourcesDir.absolutePath), faceArToken)
    }

    companion object {
        init {
            System.loadLibrary("fenriro")
        }
    }
}
