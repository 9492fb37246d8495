/*
 * One loaded page of stickers, with the paging position reported by the source when it has one.
 */
package unnamed

data class StickerPage(
    val stickers: List<Sticker>,
    val pagination: StickerPagination?
)
