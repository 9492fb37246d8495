/*
 * Told about a clip cell being dragged: picked up, let go, dropped onto the delete area (onSwiped),
 * and asked whether a dragged cell's rectangle, in window coordinates, lies in that area.
 */
package unnamed

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView

interface TouchCallbackListener {
    fun onDragStarted()

    fun onReleased()

    fun onSwiped(viewHolder: RecyclerView.ViewHolder)

    fun isInDeletableArea(rect: Rect): Boolean
}
