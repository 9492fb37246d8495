/*
 * Paging position of a sticker page: its offset, the total number of results and how many this
 * page returned.
 */
package unnamed

data class StickerPagination(
    val offset: Int,
    val totalCount: Int,
    val returnedCount: Int
)
