/*
 * Resolves the receiver's attrResId against the context theme, following references, and returns
 * its resource id.
 */
package unnamed

import android.content.Context
import android.util.TypedValue

fun InteractionType.resolveThemeAttrId(context: Context): Int {
    val typedValue = TypedValue()
    context.theme.resolveAttribute(attrResId, typedValue, true)
    return typedValue.resourceId
}
