/*
 * The actions the picture-in-picture layouts (CropOverlayShape) offer: swap the two layers
 * vertically or horizontally, fit or fill the layer's slot, and a circle or rounded rectangle
 * for the corner layer.
 */
package unnamed

sealed class ModeAction(
    override val imageRes: Int,
    override val stringRes: Int
) : ActionHandler {
    object SwapVertical : ModeAction(R.drawable.ic_pip_swap_vertical, R.string.pip_action_swap_vertical)
    object SwapHorizontal : ModeAction(R.drawable.ic_pip_swap_horizontal, R.string.pip_action_swap_horizontal)
    object Fit : ModeAction(R.drawable.ic_pip_fit, R.string.pip_action_fit)
    object Fill : ModeAction(R.drawable.ic_pip_fill, R.string.pip_action_fill)
    object Circle : ModeAction(R.drawable.ic_pip_circle, R.string.pip_action_circle)
    object RoundedRect : ModeAction(R.drawable.ic_pip_rounded_rect, R.string.pip_action_rounded_rect)
}
