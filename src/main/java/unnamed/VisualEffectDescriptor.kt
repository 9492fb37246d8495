/*
 * Describes one visual video effect: the three resource ids follow the same name lookups with
 * defaults as the other effect descriptors, using visual_effect prefixes, and createEffect builds
 * the effect through its first public constructor.
 */
package unnamed

import android.content.Context
import android.content.res.AssetManager
import android.net.Uri
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import unnamed.EffectRegistry.EffectDescriptor
import unnamed.R.color as ColorResources
import unnamed.R.string as StringIds

internal class VisualEffectDescriptor(
    private val context: Context,
    private val effect: EffectDescriptor<out com.fenriro.sdk.effects.ve.visual.VisualEffectBase>
) : ItemMetrics<Identifiable> {

    @StringRes
    @get:StringRes
    override val width = context.getResourceId("visual_effect_${effect.resourceIdentifier}", "string"
    ) ?: StringIds.defaultEffectName

    @DrawableRes
    @get:DrawableRes
    override val height =  context.getResourceId("ic_visual_effect_${effect.resourceIdentifier}", "drawable"
    ) ?: IntDefaultRes.defaultEffectIcon

    @ColorRes
    @get:ColorRes
    override val padding =  context.getResourceId("visual_effect_color_${effect.resourceIdentifier}", "color"
    ) ?: ColorResources.defaultEffectColor

    val thumbnailUri = Uri.EMPTY

    override fun provide() =
        effect.clazz.constructors.first().let { constructor ->
            val args = constructor.parameterTypes.map { argType ->
                if (argType == AssetManager::class.java) {
                    context.assets
                } else {
                    throw IllegalArgumentException("Not supported constructor!")
                }
            }.toTypedArray()

            constructor.newInstance(*args) as Identifiable
        }
}
