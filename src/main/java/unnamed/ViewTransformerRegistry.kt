package unnamed

import android.util.AttributeSet
import android.view.View

/**
 * Keeps view transformers in registration order and applies only the first one whose view class
 * matches. Before transforming, it stores that transformer's collected attribute map as a tag on
 * the view.
 */
class ViewTransformerRegistry {
    private val transformers = ArrayList<AttributeCollector<View>>()

    @Suppress("UNCHECKED_CAST")
    fun register(viewTransformer: AttributeCollector<*>) {
        transformers.add(viewTransformer as AttributeCollector<View>)
    }

    fun transformView(view: View, attrs: AttributeSet): View {
        transformers.firstOrNull { it.viewClass.isInstance(view) }?.let {
            val map = it.collectResourceAttributes(view, attrs)
            view.setTag(R.id.xml_attributes_map, map)
            it.applyAttributes(view, map)
        }
        return view
    }
}
