/*
 * Describes one speed effect for the effect list: string, drawable and color resource ids are
 * looked up from names built on the effect's resourceIdentifier and fall back to shared defaults.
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

internal class TimeEffectDescriptor(
    private val context: Context,
    private val effect: EffectDescriptor<out SpeedEffect2>
) : ItemMetrics<Identifiable> {

    @StringRes
    @get:StringRes
    override val width: Int = context.getResourceId("time_effect_${effect.resourceIdentifier}", "string"
    ) ?: StringIds.defaultEffectName

    @DrawableRes
    @get:DrawableRes
    override val height: Int =  context.getResourceId("ic_time_effect_${effect.resourceIdentifier}", "drawable"
    ) ?: IntDefaultRes.defaultEffectIcon

    @ColorRes
    @get:ColorRes
    override val padding: Int =  context.getResourceId("time_effect_color_${effect.resourceIdentifier}", "color"
    ) ?: ColorResources.defaultEffectColor

    val thumbnailUri = Uri.EMPTY

    override fun provide(): Identifiable = effect.clazz.constructors.first().newInstance() as Identifiable
}
