/*
 * Deletes the given file; the boolean result of delete is not checked.
 */
package unnamed

import java.io.File
import kotlinx.coroutines.CoroutineScope

class DeleteFileCoroutine(private val file: File, scope: CoroutineScope) {

    suspend operator fun invoke() {
        file.delete()
    }
}
