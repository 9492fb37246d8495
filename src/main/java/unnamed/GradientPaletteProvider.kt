/*
 * Builds one Appearance per GradientPreset value, in enum order, as the result of a().
 */
package unnamed

import com.fenriro.sdk.veui.ui.ItemListProvider
import unnamed.R.color as ColorResources

internal class GradientPaletteProvider : ItemListProvider {
    override fun getItems(): List<Appearance> {
        return GradientPreset.values().map {
            // WHITE gets a solid white fill with its own text and icon tints. Every other preset
            // becomes a gradient from its start color to its end color, with white icons and
            // shared gradient text and selected-icon tints.
            when (it) {
                GradientPreset.WHITE -> Appearance(
                    colorSource = ColorSource.Solid(ColorResources.white),
                    textColorRes = ColorResources.textOnWhite,
                    iconColorTintRes = ColorResources.iconTintOnWhite,
                    iconColorTintSelectedRes = ColorResources.iconTintSelectedOnWhite,
                )

                else -> Appearance(
                    colorSource = ColorSource.Gradient(
                        startColorResId = it.startColorRes,
                        endColorResId = it.endColorRes
                    ),
                    textColorRes = ColorResources.textOnGradient,
                    iconColorTintRes = ColorResources.white,
                    iconColorTintSelectedRes = ColorResources.iconTintSelectedOnGradient
                )
            }
        }
    }
}
