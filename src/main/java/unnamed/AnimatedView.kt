/*
 * A view that runs one canned animation: the view to add to a layout, and start/stop of the run.
 */
package unnamed

import android.content.Context
import android.view.View

interface AnimatedView {
    fun createView(context: Context): View
    fun start()
    fun cancel()
}
