/*
 * The interaction editor's appearance pages: each item is an Appearance, drawn as a dot of its
 * colour source (both ends of a gradient, or the one solid colour). Written for the build from its
 * caller (InteractionOnVideoFragment), after ColorPagerAdapter of the text palette.
 */
package unnamed

import androidx.core.content.ContextCompat
import com.fenriro.sdk.veui.ui.widget.GradientColorView

class AppearancePagerAdapter(appearances: List<Appearance>, countOnPage: Int) :
    com.fenriro.sdk.veui.ui.ColorPagerAdapter<Appearance>(appearances, countOnPage) {

    override fun bindItem(view: GradientColorView, item: Appearance) {
        view.colors = when (val source = item.colorSource) {
            is ColorSource.Gradient -> intArrayOf(
                ContextCompat.getColor(view.context, source.startColorResId),
                ContextCompat.getColor(view.context, source.endColorResId)
            )
            is ColorSource.Solid -> intArrayOf(ContextCompat.getColor(view.context, source.colorResId))
        }
    }
}
