/*
 * Applies title values from an attribute map to a CollapsingToolbarLayout: both "title" and
 * "android:title" pass their value to updateTexts, whose callback assigns the text as the toolbar
 * title, and all other keys are ignored.
 */
package unnamed

import com.google.android.material.appbar.CollapsingToolbarLayout

object CollapsingToolbarTransformer : ViewAttributeHelper<CollapsingToolbarLayout>() {
    override val viewClass: Class<CollapsingToolbarLayout> = CollapsingToolbarLayout::class.java
    override val attributeNames = setOf("title", "android:title")

    override fun applyAttributes(view: CollapsingToolbarLayout, valuesMap: Map<String, Int>) {
        valuesMap.forEach { (attr, value) ->
            when (attr) {
                "title", "android:title" -> view.updateTexts(value) {
                    view.title = it
                }
            }
        }
    }
}
