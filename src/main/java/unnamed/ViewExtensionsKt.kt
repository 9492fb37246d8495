/*
 * Clicks are handed to the optional ViewActions, and with null actions a click does nothing.
 */
package unnamed

import android.view.View

fun View.setOnClickAction(actions: ViewActions?, onClick: Function1<View, Unit>) {
    this.setOnClickListener { view -> invokeClick(actions, onClick, view) }
}

private fun invokeClick(actions: ViewActions?, onClick: Function1<View, Unit>, view: View) {
    actions?.applyToView(view, onClick)
}
