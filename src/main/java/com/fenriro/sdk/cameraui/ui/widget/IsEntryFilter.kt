/*
 * Predicate that matches only RecordingProgressView children, i.e. timeline entries.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.view.View

internal object IsEntryFilter : (View) -> Boolean {
    override fun invoke(view: View): Boolean {
        return view is RecordingProgressView
    }
}
