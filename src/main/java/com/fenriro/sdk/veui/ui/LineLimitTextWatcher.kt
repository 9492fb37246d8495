/*
 * Restricts an EditText to a maximum number of displayed lines. Each edit's prior text is saved in
 * beforeTextChanged, and onTextChanged restores it when the edit goes over the limit.
 */
package com.fenriro.sdk.veui.ui

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.lang.ref.WeakReference

internal open class LineLimitTextWatcher(owner: EditText, private val limit: Int = 1) : TextWatcher {

    /**
     * Held weakly, so the watcher does not keep the EditText alive; once it is collected, edits
     * are ignored.
     */
    protected val owner = WeakReference(owner)
    private var previousText: String = ""

    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        previousText = s.toString()
    }

    /**
     * For example, with limit 1, text that wraps to two lines is replaced by the saved text, and
     * the cursor moves back one place, capped at the text's end.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        owner.get()?.apply {
            if (lineCount > limit) {
                val cursorPosition = selectionStart - 1
                setText(previousText.toCharArray(), 0, previousText.length)
                setSelection(if (cursorPosition >= text.length) text.length else cursorPosition)
            }
        }
    }
}
