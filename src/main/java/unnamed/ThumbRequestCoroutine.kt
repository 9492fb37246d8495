/*
 * Passes one thumbnail request to the editor's previewFrames through send.
 */
package unnamed

class ThumbRequestCoroutine(
    private val editor: EditorViewModel,
    private val request: ThumbRequest
) {
    suspend fun run() {
        editor.previewFrames.send(request)
    }
}
