/*
 * Click listener that drops repeated taps: a click is passed on only when the delay of
 * DefaultViewActions has passed since the last one it passed on.
 */
package unnamed

import android.view.View

fun View.setOnDebouncedClicked(onClick: (View) -> Unit) {
    val actions = DefaultViewActions()
    setOnClickListener { view -> actions.applyToView(view, onClick) }
}
