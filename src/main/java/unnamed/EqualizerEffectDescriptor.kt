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
import unnamed.EffectRegistry.EffectDescriptor
import unnamed.R.color as ColorResources
import unnamed.R.string as StringIds

internal class EqualizerEffectDescriptor(
    private val context: Context,
    private val effect: EffectDescriptor<out AudioFilter>
) : ItemMetrics<AudioFilter> {

    @StringRes
    @get:StringRes
    override val width: Int = context.getResourceId("equalizer_effect_${effect.resourceIdentifier}", "string") ?: StringIds.defaultEffectName

    @DrawableRes
    @get:DrawableRes
    override val height: Int =  context.getResourceId("ic_equalizer_effect_${effect.resourceIdentifier}", "drawable") ?: IntDefaultRes.defaultEffectIcon

    @ColorRes
    @get:ColorRes
    override val padding: Int =  ColorResources.equalizerEffectColor

    val thumbnailUri = Uri.EMPTY

    /**
     * Calls the first public constructor with no arguments, so that constructor must take none.
     */
    override fun provide() = effect.clazz.constructors.first().newInstance() as AudioFilter
}
