/*
 * Lists five mode constants, starting with NORMAL, and a value of this type holds exactly one of
 * them at a time.
 */
package unnamed

enum class EditorMode {
    NORMAL,
    TOGGLE_MASKS,
    TOGGLE_COLOR_EFFECTS,
    SPEED_OPTIONS_OPEN,
    TEXT_ON_MASK,
}
