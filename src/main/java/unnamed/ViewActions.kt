/*
 * Interface for a readiness check, a delay setting and attaching a click callback to a View.
 */
package unnamed

import android.view.View

interface ViewActions {
    fun isReady(): Boolean

    fun setDelay(delay: Long)

    fun applyToView(view: View, onClickListener: (view: View) -> Unit)
}
