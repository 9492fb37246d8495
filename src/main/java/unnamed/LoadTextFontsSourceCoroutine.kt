/*
 * Returns whatever the editor's typeface provider loads, running synchronously on the caller's
 * thread.
 */
package unnamed

internal class LoadTextFontsSourceCoroutine(private val editor: EditorViewModel) {
    fun run() = editor.typefaceProvider.items
}
