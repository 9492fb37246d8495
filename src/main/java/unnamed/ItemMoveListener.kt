/*
 * Told when a dragged row moves from one adapter position to another.
 */
package unnamed

interface ItemMoveListener {
    fun onItemMove(from: Int, to: Int)
}
