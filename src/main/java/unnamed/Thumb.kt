/*
 * A background thumb on the camera screen: the gallery item, whether it is selected, and whether it
 * is the placeholder that stands for no background.
 */
package unnamed

data class Thumb(val item: ContentItem, val isSelected: Boolean, val isPlaceholder: Boolean)
