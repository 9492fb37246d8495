/*
 * Layout ids of the sticker board and the text actions bar, under the names the SDK code reads.
 */
package unnamed

object LayoutRes {
    val boardView = R.layout.board_view
    val ubk_editor_text_actions_view = R.layout.ubk_editor_text_actions_view
}
