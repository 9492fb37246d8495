/*
 * Lets subclasses react to the soft keyboard by watching global layout passes of the activity's
 * decor view. The listener is added in onViewCreated and removed in onDestroyView, using the same
 * instance both times. Subclasses hook in by overriding the two open getters.
 */
package com.fenriro.sdk.veui.ui

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import unnamed.BaseFragment

abstract class KeyboardAwareFragment : BaseFragment() {
    private val onLayoutCallback: () -> Unit = {}
    private val onKeyboardHeightChanged: (keyboardHeight: Int) -> Unit = {}
    private val keyboardLayoutListener = KeyboardLayoutListener()

    protected open fun getOnLayoutCallback(): () -> Unit = onLayoutCallback

    protected open fun getOnKeyboardHeightChanged(): (keyboardHeight: Int) -> Unit {
        return onKeyboardHeightChanged
    }

    override fun onDestroyView() {
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(
            keyboardLayoutListener
        )
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(keyboardLayoutListener)
    }

    private inner class KeyboardLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Starts at 0, so the first report happens only once a non-zero height is computed.
         */
        private var lastHeight: Int = 0

        /**
         * The layout callback runs on every pass, while the height callback runs only when the
         * computed height differs from the last one reported.
         */
        override fun onGlobalLayout() {
            getOnLayoutCallback().invoke()
            val height = computeKeyboardHeight()
            if (height == lastHeight) {
                return
            }
            lastHeight = height
            getOnKeyboardHeightChanged().invoke(height)
        }

        private fun computeKeyboardHeight(): Int {
            val view = this@KeyboardAwareFragment.view ?: return 0
            val frame = Rect()
            view.getWindowVisibleDisplayFrame(frame)
            // A root view height of 2000 with a visible frame bottom of 1200 gives 800. When the
            // fragment has no view, 0 is returned.
            return (view.rootView.height - frame.bottom)
        }
    }
}
