/*
 * Default progress callback that ignores the value it gets.
 */
package com.fenriro.sdk.veui.ui.widget

internal object ProgressNoOpCallback : (Int) -> Unit {
    override fun invoke(progress: Int) {}
}
