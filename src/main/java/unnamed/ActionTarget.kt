/*
 * Which tracks the music picker offers.
 */
package unnamed

enum class ActionTarget {
    ALL,
    TRACK,
    EFFECT
}
