/*
 * Listener told, after a toggle, whether any items are still selected.
 */
package unnamed

interface ToggleListener {
    fun onToggle(hasSelectedItems: Boolean)
}
