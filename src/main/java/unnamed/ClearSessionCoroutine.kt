/*
 * Runs the blocking session clear on Dispatchers.IO and suspends the caller until all three steps
 * finish.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ClearSessionCoroutine(private val editor: EditorViewModel) {
    suspend fun run() {
        withContext(Dispatchers.IO) {
            ClearSessionWorkerCoroutine(editor).run()
        }
    }
}
