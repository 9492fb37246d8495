/*
 * Observes a LiveData for an owner after dropping the observers that owner already has on it, so
 * a view recreated on the same owner does not get its values twice.
 */
package unnamed

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

fun <T> LiveData<T>.reObserve(owner: LifecycleOwner, observer: (T) -> Unit) {
    removeObservers(owner)
    observe(owner) { observer(it) }
}
