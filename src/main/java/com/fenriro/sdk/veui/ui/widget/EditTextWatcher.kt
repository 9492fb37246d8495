/*
 * Adds text resizing to a line-limiting watcher whose line cap comes from an integer resource.
 */
package com.fenriro.sdk.veui.ui.widget

import android.widget.EditText
import com.fenriro.sdk.veui.ui.LineLimitTextWatcher
import unnamed.R.integer as IntegerIds

internal class EditTextWatcher(textField: EditText) : LineLimitTextWatcher(
    textField, textField.context.resources.getInteger(IntegerIds.maxTextLines)
) {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        super.onTextChanged(s, start, before, count)
        // Resizes from the text after the edit, and does nothing once owner yields no view.
        applyTextSize(owner.get() as EditText? ?: return, s)
    }
}
