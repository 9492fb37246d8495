/*
 * The text editor's colour palette pages: each item is a colour resource, drawn as a filled
 * colour dot.
 */
package unnamed

import androidx.core.content.ContextCompat
import com.fenriro.sdk.veui.ui.widget.GradientColorView

class ColorPagerAdapter(colors: List<Int>, countOnPage: Int) :
    com.fenriro.sdk.veui.ui.ColorPagerAdapter<Int>(colors, countOnPage) {

    override fun bindItem(view: GradientColorView, item: Int) {
        view.color = ContextCompat.getColor(view.context, item)
    }
}
