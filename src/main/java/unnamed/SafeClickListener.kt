/*
 * Forwards a click only if at least intervalMillis have passed since the last forwarded click;
 * dropped clicks leave the timer unchanged.
 */
package unnamed

import android.os.SystemClock
import android.view.View

class SafeClickListener(private var intervalMillis: Int, private val onSafeCLick: (View) -> Unit) : View.OnClickListener {

    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        if (SystemClock.elapsedRealtime() - lastClickTime < intervalMillis) return

        lastClickTime = SystemClock.elapsedRealtime()
        onSafeCLick.invoke(v)
    }
}
