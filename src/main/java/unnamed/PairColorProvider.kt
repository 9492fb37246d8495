/*
 * Supplies text color resources: the available list and default foreground are computed once per
 * instance, while a's pair color is looked up on each call.
 */
package unnamed

import com.fenriro.sdk.veui.ui.ColorProvider

class PairColorProvider : ColorProvider {
    
    private val colorList = TextColor.availableColors.map { it.colorRes }
    private val defaultColorRes = TextColor.defaultForeground.colorRes

    override fun resolveColor(colorRes: Int, isPair: Boolean): Int {
        return TextColor.fromColorRes(colorRes, TextColor.defaultForeground).getPairColor(isPair).colorRes
    }

    override val palette: List<Int> get() = colorList

    override val defaultColor: Int get() = defaultColorRes
}
