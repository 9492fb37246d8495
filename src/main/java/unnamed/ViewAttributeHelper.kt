/*
 * Collects the resource ids of a view's XML attributes, keeping only the names that
 * getSupportedAttributes lists. Literal values and "@0" references are dropped. It also offers
 * updateTexts, which loads a string resource through the view and hands it to a setter.
 */
package unnamed

import android.util.AttributeSet
import android.view.View
import androidx.annotation.StringRes

abstract class ViewAttributeHelper<T : View> : AttributeCollector<T> {
    private fun AttributeSet.resolveAttributeResourceId(index: Int): Int {
        // Only values starting with "@" count. For example, "@string/title" yields its resource
        // id, while a literal "Hello" yields -1.
        return if (getAttributeValue(index).isResourceReference()) {
            getAttributeResourceValue(index, THEME_RESOURCE_NOT_DEFINED)
        } else {
            THEME_RESOURCE_NOT_DEFINED
        }
    }

    // "@0" is an empty reference
    private fun String?.isResourceReference(): Boolean {
        return this != null && startsWith("@") && this != "@0"
    }

    override fun collectResourceAttributes(view: View, attrs: AttributeSet): Map<String, Int> {
        // Unsupported or literal attributes get -1 as a marker, and the filter below removes them,
        // so the returned map holds only real resource ids.
        return attrs.mapAttributes { index: Int ->
            val attrName = attrs.getAttributeName(index)
            val resourceId = if (attrName in attributeNames) {
                attrs.resolveAttributeResourceId(index)
            } else {
                THEME_RESOURCE_NOT_DEFINED
            }
            attrName to resourceId
        }.filterValues { value -> value != THEME_RESOURCE_NOT_DEFINED }
    }

    companion object {
        private const val THEME_RESOURCE_NOT_DEFINED = -1
    }

    protected fun T.updateTexts(@StringRes resId: Int, setTextFunction: (CharSequence) -> Unit) {
        val text = resources.getString(resId)
        setTextFunction(text)
    }
}
