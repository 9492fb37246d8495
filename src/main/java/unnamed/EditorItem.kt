/*
 * An entry of the sticker list: a loaded sticker, or the placeholder shown while the next page
 * loads.
 */
package unnamed

sealed class EditorItem {
    object Loading : EditorItem()

    data class StickerItem(val sticker: Sticker) : EditorItem()
}
