/*
 * Loads the default font typefaces once at construction and returns that same list from a().
 */
package unnamed

import android.content.Context
import com.fenriro.sdk.veui.ui.h0

class EffectListProvider(context: Context) : h0 {

    private val items = TypefaceExtractor.loadTypefaces(context, FontSource.DEFAULT)

    override fun a(): List<FontItem> = items
}
