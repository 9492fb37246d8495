/*
 * Applies the hint attribute, under either name, to a TextInputLayout by passing its resource
 * value to updateTexts with the layout's setHint.
 */
package unnamed

import com.google.android.material.textfield.TextInputLayout

object HintTransformer : ViewAttributeHelper<TextInputLayout>() {
    override val viewClass: Class<TextInputLayout> = TextInputLayout::class.java
    override val attributeNames = setOf("hint", "android:hint")
    override fun applyAttributes(view: TextInputLayout, attrs: Map<String, Int>) {
        for ((attrName, attrVal) in attrs) {
            // Any other attribute name is ignored.
            when (attrName) {
                "android:hint", "hint" -> view.updateTexts(attrVal, view::setHint)
            }
        }
    }
}
