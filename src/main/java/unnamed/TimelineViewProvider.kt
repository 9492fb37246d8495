/*
 * Builds and refreshes the child views TimelineTrackContainerView shows for its effects: one view
 * per effect, its background drawable, its tint colour at a given alpha, and the refresh of a view
 * when its effect changed.
 */
package unnamed

import android.content.Context
import android.view.View

interface TimelineViewProvider {

    /**
     * pixelsPerMs is the container's scale, the pixels per millisecond of the timeline.
     */
    fun createView(context: Context, effect: TimelineItem, pixelsPerMs: Double): View

    fun getBackgroundRes(view: View): Int

    fun provideColor(view: View, alpha: Int): Int

    fun updateView(view: View, effect: TimelineItem, oldEffect: TimelineItem)
}
