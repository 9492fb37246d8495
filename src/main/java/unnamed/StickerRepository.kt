/*
 * Sticker files on the device: the file of a sticker, downloaded once through the StickerLoader.
 */
package unnamed

import java.io.File

interface StickerRepository {
    suspend fun getStickerFile(stickerId: String): File
}
