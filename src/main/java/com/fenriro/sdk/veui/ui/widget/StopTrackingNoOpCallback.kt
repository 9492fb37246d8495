/*
 * Default stop-tracking callback that does nothing when invoked.
 */
package com.fenriro.sdk.veui.ui.widget

internal object StopTrackingNoOpCallback : () -> Unit {
    override fun invoke() {}
}
