/*
 * Runs a block once the lifecycle that owns the view's tree (its fragment or activity) has reached
 * a state: at once when it already has, else on the first lifecycle event that brings it there. A
 * view in no lifecycle owner's tree never reaches a state, so nothing runs for it.
 */
package unnamed

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewTreeLifecycleOwner

fun View.doOnLifecycleState(state: Lifecycle.State, action: () -> Unit) {
    val lifecycle = ViewTreeLifecycleOwner.get(this)?.lifecycle ?: return
    if (lifecycle.currentState.isAtLeast(state)) {
        action()
        return
    }
    lifecycle.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (source.lifecycle.currentState.isAtLeast(state)) {
                source.lifecycle.removeObserver(this)
                action()
            }
        }
    })
}
