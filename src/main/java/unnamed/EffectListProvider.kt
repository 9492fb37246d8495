/*
 * Loads the default font typefaces once at construction and returns that same list from a().
 */
package unnamed

import android.content.Context
import com.fenriro.sdk.veui.ui.ItemSource

internal class EffectListProvider(context: Context) : ItemSource {

    override val items: List<FontItem> = TypefaceExtractor.loadTypefaces(context, FontSource.DEFAULT)
}
