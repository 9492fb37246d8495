/*
 * Enumerates three scale modes; no behavior is attached to them here.
 */
package unnamed

enum class ScaleType {
    SCALE_INSIDE,
    SCALE_BALANCED,
    SCALE_OUTSIDE
}
