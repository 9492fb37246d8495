/*
 * Runs the action on the handler's thread after the given number of milliseconds.
 */
package unnamed

import android.os.Handler

fun Handler.postDelayedAction(
    timeMillis: Long,
    action: () -> Unit
) {
    postDelayed({
        action.invoke()
    }, timeMillis)
}
