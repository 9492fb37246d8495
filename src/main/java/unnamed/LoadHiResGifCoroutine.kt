/*
 * Loads a GIF sticker from a file URI, then switches to the main dispatcher to mark the sticker
 * with the given uuid as loaded.
 */
package unnamed

import android.net.Uri
import android.os.ParcelUuid
import android.util.Log
import androidx.core.net.toFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadHiResGifCoroutine(
    private val editor: EditorViewModel,
    private val uri: Uri,
    private val name: String,
    private val uuid: ParcelUuid
) {
    suspend fun run() {
        try {
            val file = uri.toFile()
            editor.stickerLoader.loadStickerFile(file, name)

            withContext(Dispatchers.Main) {
                LoadHiResGifUpdateCoroutine(editor, uuid).run()
            }
        } catch (e: ResolutionException) {
            Log.w("EditorViewModel", e)
        }
    }
}
