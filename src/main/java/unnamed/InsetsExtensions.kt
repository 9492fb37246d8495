/*
 * Window insets helpers for the editor screens: a view hands every insets callback to a block, and
 * a set of views takes the top system inset as extra top padding (added to the padding each view
 * had before the first insets arrived, so repeated callbacks do not add up).
 */
package unnamed

import android.view.View
import android.view.WindowInsets

fun View.setInsetsListener(block: (WindowInsets) -> Unit) {
    setOnApplyWindowInsetsListener { _, insets ->
        block(insets)
        insets
    }
    requestApplyInsets()
}

fun Sequence<View>.applyInsets(insets: WindowInsets) {
    forEach { view ->
        val initialTop = view.getTag(R.id.tag_initial_padding_top) as? Int
            ?: view.paddingTop.also { view.setTag(R.id.tag_initial_padding_top, it) }
        view.setPadding(view.paddingLeft, initialTop + insets.systemWindowInsetTop, view.paddingRight, view.paddingBottom)
    }
}
