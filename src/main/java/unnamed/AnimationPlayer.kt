/*
 * A countdown animation the camera plays over its preview: the view it draws in, and play, pause,
 * cancel and the timer state it shows. Listeners are animator listeners (start, end, cancel).
 */
package unnamed

import android.animation.Animator
import android.content.Context
import android.view.View

typealias AnimationListener = Animator.AnimatorListener

interface AnimationPlayer {
    fun play(listener: AnimationListener)
    fun setState(state: TimerState)
    fun cancel()
    fun isPlaying(): Boolean
    fun getAnimationView(context: Context): View
    fun pause()
}
