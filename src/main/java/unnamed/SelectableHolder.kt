/*
 * A list row that a drag callback marks as picked up (selected) or let go, and that tells whether
 * its list holds more than one checkable row.
 */
package unnamed

interface SelectableHolder {
    fun setSelectedState(selected: Boolean)

    fun hasMultipleChecked(): Boolean
}
