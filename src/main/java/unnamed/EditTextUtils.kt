/*
 * Extension helpers that put an EditText into an idle state or back into active input.
 */
package unnamed

import android.widget.EditText

fun EditText.resetEditText() {
    isCursorVisible = false
    hint = ""
    clearComposingText()
}

fun EditText.enableEditText() {
    isEnabled = true
    isCursorVisible = true
    requestFocus()
}
