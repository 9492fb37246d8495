/*
 * Removes itself from data on the first change and ignores the value, so it fires once.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

class SelfRemovingObserver(private val data: LiveData<*>) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        data.removeObserver(this)
    }
}
