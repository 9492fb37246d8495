/*
 * Declares a suspending step that processes one exported video item.
 */
package unnamed

import com.fenriro.sdk.veui.ui.ExportedVideo

/**
 * Wraps function for processing exported video.
 */
interface EditorStepHandler {

    suspend fun handle(item: ExportedVideo)
}
