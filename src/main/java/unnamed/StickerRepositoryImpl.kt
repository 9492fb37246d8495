/*
 * The StickerRepository keeping sticker files in the app's cache directory (stickers/<id>); a
 * sticker not there yet is downloaded through the StickerLoader first.
 */
package unnamed

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class StickerRepositoryImpl(
    private val context: Context,
    private val stickerLoader: StickerLoader,
) : StickerRepository {
    override suspend fun getStickerFile(stickerId: String): File {
        val file = withContext(Dispatchers.IO) {
            File(context.cacheDir, "stickers").apply { mkdirs() }.resolve(stickerId)
        }
        if (!file.exists() || file.length() == 0L) {
            stickerLoader.loadStickerFile(file, stickerId)
        }
        return file
    }
}
