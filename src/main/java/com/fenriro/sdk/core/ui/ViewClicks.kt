/*
 * View helpers for tap targets.
 */
package com.fenriro.sdk.core.ui

import android.view.View

object ViewClicks {
    /**
     * Sets the given padding on each side of the view.
     */
    fun setTouchPadding(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        view.setPadding(left, top, right, bottom)
    }
}
