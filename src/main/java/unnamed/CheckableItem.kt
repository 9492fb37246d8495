/*
 * A list entry with its selection flag (the camera's picture-in-picture layouts).
 */
package unnamed

data class CheckableItem<T>(val item: T, val isSelected: Boolean)
