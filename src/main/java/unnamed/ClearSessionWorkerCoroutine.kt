/*
 * Clears all session data, resets the editor only if it then reports empty, and finally resets the
 * session helper.
 */
package unnamed

class ClearSessionWorkerCoroutine(private val editor: EditorViewModel) {
    fun run() {
        editor.sessionHelper.cleanUp()

        if (!editor.hasEditedContent()) {
            editor.clearAllEffects()
        }
        editor.sessionHelper.release()
    }
}
