/*
 * Loads typefaces on Dispatchers.IO, then assigns the list to the effect categories back on the
 * caller's dispatcher.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadTextFontsCoroutine(private val editor: EditorViewModel) {
    suspend fun run() {
        val list = withContext(Dispatchers.IO) {
            LoadTextFontsSourceCoroutine(editor).run()
        }
        editor.effectCategories.value = list
    }
}
