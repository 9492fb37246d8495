/*
 * Turns touches of one chosen view into drag callbacks. startTracking picks the view and notifies.
 * Each ACTION_MOVE is stored and a runnable is posted that reports the latest move. The runnable
 * reposts itself every DRAG_CALLBACK_DELAY ms while the stored event is still a move, so onDrag
 * keeps firing while the finger holds still. UP or CANCEL reports the end and clears the view,
 * which stops the loop.
 */
package com.fenriro.android.sdk.ve.timeline.widget.timeline

import android.os.Handler
import android.view.MotionEvent
import android.view.View

/**
 * Touch handler for managing and notifying about drag events when holding element.
 */
class DragTouchListener(private val actionCallback: TouchCallback) : View.OnTouchListener {

    private var trackedView: View? = null
    private var lastEvent: MotionEvent? = null
    /**
     * Handler() binds to the Looper of the constructing thread, and the drag runnables run there.
     */
    private val handler = Handler()

    fun getTrackedView(): View? {
        return trackedView
    }

    fun hasTrackedView(): Boolean {
        return trackedView != null
    }

    fun startTracking(view: View) {
        trackedView = view
        actionCallback.onTrackingStarted(view)
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Touches on any other view return false and are left to other handlers.
        if (view !== trackedView) {
            // only events of the tracked view are handled
            return false
        }
        lastEvent?.recycle()
        lastEvent = MotionEvent.obtain(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // Clearing pending callbacks before posting keeps only one repost chain alive.
                handler.removeCallbacksAndMessages(null)
                handler.post(DragRunnable())
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (hasTrackedView()) {
                    actionCallback.onTrackingEnded(view, event.rawY)
                }
                // With trackedView null, a pending runnable returns on its next run and the chain
                // ends.
                trackedView = null
                return true
            }
            else -> return hasTrackedView()
        }
    }

    private inner class DragRunnable : Runnable {
        override fun run() {
            // A missing event or view ends the repost chain.
            val lastEvent: MotionEvent = lastEvent ?: return
            val view: View = trackedView ?: return

            when (lastEvent.actionMasked) {
                MotionEvent.ACTION_MOVE -> {
                    actionCallback.onDrag(view, lastEvent.x, lastEvent.y, lastEvent.rawX, lastEvent.rawY)
                    handler.removeCallbacksAndMessages(null)
                    handler.postDelayed(DragRunnable(), DRAG_CALLBACK_DELAY)
                }
            }
        }
    }

    /**
     * Interface to communicate results and states of touch events.
     */
    interface TouchCallback {

        /**
         * Notifies about start of the tracking the drag.
         *
         * @param view [View] from which drag was detected.
         */
        fun onTrackingStarted(view: View)

        /**
         * Notifies about [android.view.MotionEvent.ACTION_MOVE] action.
         *
         * @param view [View] from which drag was detected.
         */
        fun onDrag(view: View, x: Float, y: Float, rawX: Float, rawY: Float)

        /**
         * Notifies about [android.view.MotionEvent.ACTION_UP] and [android.view.MotionEvent.ACTION_CANCEL].
         *
         * @param view [View] from which drag was detected.
         */
        fun onTrackingEnded(view: View, y: Float)
    }
}

/**
 * Interval in ms between repeated onDrag calls while a move is the latest event.
 */
private const val DRAG_CALLBACK_DELAY = 30L
