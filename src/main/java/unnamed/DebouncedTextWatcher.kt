/*
 * Debounces text edits. Each change cancels the pending callback, and each finished edit posts it
 * again on the text view. The callback therefore fires once, with the current text, after typing
 * pauses for delayMillis. The watcher cleans itself up when the view detaches from its window.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

/**
 * TextWatcher implementation which calls [callback] on the main thread after the specified
 * [delayMillis] after text modification stop.
 *
 * @param callback callback to perform text input.
 * @param textView text field.
 */
class DebouncedTextWatcher(
    private val delayMillis: Long,
    private val callback: (String) -> Unit,
    private val textView: TextView
) : TextWatcher {

    /**
     * This Runnable is a single shared instance, so removeCallbacks can cancel the earlier
     * posting.
     */
    private val pendingCallback = Runnable { runCallback() }

    private val attachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(view: View) {}
        override fun onViewDetachedFromWindow(view: View) {
            release()
        }
    }

    init {
        // Only the attach listener is registered here; the watcher itself is not added to the
        // view.
        textView.addOnAttachStateChangeListener(attachListener)
    }

    override fun afterTextChanged(s: Editable?) {
        textView.postDelayed(pendingCallback, delayMillis)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // This cancels before afterTextChanged posts again, so at most one post is pending. Typing
        // a, b, c within the delay fires once, with abc.
        textView.removeCallbacks(pendingCallback)
    }

    private fun runCallback() {
        // Reads the view's text when the callback fires, not the text of the edit that scheduled
        // it.
        callback(textView.text.toString())
    }

    private fun release() {
        with(textView) {
            // Drops any pending callback so it cannot fire after the view detaches.
            removeCallbacks(pendingCallback)
            removeOnAttachStateChangeListener(attachListener)
        }
    }
}
