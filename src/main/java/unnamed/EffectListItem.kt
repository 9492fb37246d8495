/*
 * One row of the editor's effect picker: name, player type, preview, colour on the timeline and
 * what gives the effect's drawable.
 */
package unnamed

import android.net.Uri
import androidx.annotation.ColorInt

data class EffectListItem(
    val name: String,
    val type: Int,
    val previewUri: Uri,
    val effectProvider: EffectParameter<DrawableSource>,
    @ColorInt val color: Int
)
