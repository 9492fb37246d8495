/*
 * The export flow with its two session scenarios: it runs as the bound EditorFlow does, and
 * clearSession hands the finished session to the "slideshow" or the "normal" scenario.
 */
package unnamed

import com.fenriro.sdk.ve.flow.EditorFlow

internal class ScenarioEnabledFlowImpl(
    private val flow: EditorFlow,
    private val normalScenario: Callback,
    private val slideshowScenario: Callback,
) : EditorFlow by flow {
    fun clearSession(isSlideshow: Boolean) {
        (if (isSlideshow) slideshowScenario else normalScenario).clearSession()
    }
}
