/*
 * Names the four corners of a rectangle, top pair first.
 */
package unnamed

enum class Corner { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }
