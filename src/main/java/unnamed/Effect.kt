/*
 * Immutable description of an effect. Title and type id are required, while the path, URIs,
 * parameter provider and colour are optional and default to empty or null. The colour can be given
 * as a resource id or as a packed ARGB int.
 */
package unnamed

import android.net.Uri
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes

data class Effect(
    val title: String,
    val typeId: Int,
    val path: String = "",
    val effectUri: Uri = Uri.EMPTY,
    val previewUri: Uri? = null,
    val provider: EffectParameter<*>? = null,
    @ColorRes val colorRes: Int? = null,
    @ColorInt val colorInt: Int? = null,
)
