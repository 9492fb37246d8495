/*
 * Attaches a DebouncedTextWatcher to this EditText, passing it the delay, the callback and the
 * view itself.
 */
package unnamed

import android.widget.EditText

fun EditText.addTextChangedCallback(delay: Long, callback: (String) -> Unit)
{
    addTextChangedListener(DebouncedTextWatcher(delay, callback, textView = this))
}
