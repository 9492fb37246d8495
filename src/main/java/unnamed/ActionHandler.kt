/*
 * An action a picture-in-picture layout accepts (swap, fit, fill, ...), shown as an icon with a
 * title in the layout's action list.
 */
package unnamed

interface ActionHandler {
    val imageRes: Int
    val stringRes: Int
}
