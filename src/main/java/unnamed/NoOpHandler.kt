/*
 * Accepts an exported video and returns at once, so nothing further happens to it.
 */
package unnamed

import com.fenriro.sdk.veui.ui.ExportedVideo

/**
 * Stub implementation of [EditorStepHandler]. Do not pass any video further.
 */
internal class NoOpHandler : EditorStepHandler {
    override suspend fun handle(video: ExportedVideo) {
        // do nothing
    }
}
