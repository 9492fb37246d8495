/*
 * Layout ids of the editor's list items, under the names the SDK code reads them by.
 */
package unnamed

object Layouts {
    val actionItem = R.layout.action_item
    val effectItem = R.layout.effect_item
    val filterItem = R.layout.filter_item
    val stickerCategoryItem = R.layout.sticker_category_item
    val timeline_separator = R.layout.timeline_separator
    val trimmerAddItem = R.layout.trimmer_add_item
    val trimmerThumbnailItem = R.layout.trimmer_thumbnail_item
}
