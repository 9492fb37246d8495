/*
 * Describes one equalizer effect for display and creation: name and icon resource ids are looked
 * up from names built on the effect's resourceIdentifier, with shared defaults when missing, while
 * the color is always the fixed equalizer color.
 */
package unnamed

import android.content.Context
import android.net.Uri
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

internal class EqualizerEffectDescriptor(
    private val context: Context,
    private val effect: EffectDescriptor<out AudioFilter>
) : ItemMetrics<EqualizerPreset> {

    @StringRes
    @get:StringRes
    override val width: Int = context.getResourceId("equalizer_effect_${effect.resourceIdentifier}", "string") ?: StringIds.defaultEffectName

    @DrawableRes
    @get:DrawableRes
    override val height: Int =  context.getResourceId("ic_equalizer_effect_${effect.resourceIdentifier}", "drawable") ?: IntDefaultRes.defaultEffectIcon

    @ColorRes
    @get:ColorRes
    override val padding: Int =  ColorResources.equalizerEffectColor

    override val thumbnailUri = Uri.EMPTY

    /**
     * Calls the first public constructor with no arguments, so that constructor must take none.
     */
    override fun createEffect() = effect.clazz.constructors.first().newInstance() as EqualizerPreset
}
