/*
 * Marks the sticker with the given uuid loaded, on whatever thread calls run.
 */
package unnamed

import android.os.ParcelUuid

internal class LoadHiResGifUpdateCoroutine(private val editor: EditorViewModel, private val uuid: ParcelUuid) {
    fun run() {
        editor.markStickerLoaded(uuid)
    }
}
