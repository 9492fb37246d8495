/*
 * Source of stickers: one page of a trending list or of a search, and the download of a sticker's
 * file to a target file.
 */
package unnamed

import java.io.File

interface StickerLoader {
    suspend fun loadStickers(query: String, pageNumber: Int): StickerPage

    suspend fun loadStickerFile(target: File, stickerId: String)
}
