/*
 * Stand-in for the view transformer contract of the restring reword library (not served): the
 * view class a transformer handles, the attribute names it reads, collecting those attributes'
 * resource ids from a view's XML attributes, and applying them to the view.
 */
package unnamed

import android.util.AttributeSet
import android.view.View

interface AttributeCollector<T : View> {
    val viewClass: Class<T>

    val attributeNames: Set<String>

    fun collectResourceAttributes(view: View, attrs: AttributeSet): Map<String, Int>

    fun applyAttributes(view: T, valuesMap: Map<String, Int>)
}

/** Maps each attribute index of the set to a name and value pair, in attribute order. */
fun AttributeSet.mapAttributes(transform: (Int) -> Pair<String, Int>): Map<String, Int> =
    (0 until attributeCount).associate(transform)
