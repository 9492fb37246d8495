/*
 * Resolves a column count from a theme attribute, falling back to screen width.
 */
package unnamed

import android.content.Context
import androidx.annotation.AttrRes

fun Context.resolveColumnCount(@AttrRes colsAttrResId: Int): Int {
    val attrCol = getThemeInt(colsAttrResId, -1)
    return if (attrCol == -1) {
        // A 360 dp screen gives 3 columns.
        resources.configuration.screenWidthDp / 120
    } else {
        attrCol
    }
}
