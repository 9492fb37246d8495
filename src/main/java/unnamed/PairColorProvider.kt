/*
 * Supplies text color resources: the available list and default foreground are computed once per
 * instance, while a's pair color is looked up on each call.
 */
package unnamed

import com.fenriro.sdk.veui.ui.g0

class PairColorProvider : g0 {
    
    private val colorList = TextColor.availableColors.map { it.colorRes }
    private val defaultColorRes = TextColor.defaultForeground.colorRes

    override fun a(colorRes: Int, isPair: Boolean): Int {
        return TextColor.fromColorRes(colorRes, TextColor.defaultForeground).getPairColor(isPair).colorRes
    }

    override fun b(): List<Int> = colorList

    override fun c(): Int = defaultColorRes
}
