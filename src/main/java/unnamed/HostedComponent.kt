/*
 * Contract for a component tied to a weakly held host. prepareState yields either an Intent to
 * request or ready content of type T, and dispatchIntent hands content to onReady.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import java.lang.ref.WeakReference

interface HostedComponent<T, V> {

    fun attachHost(hostComponent: WeakReference<V>) {}

    fun prepareState(context: Context, extras: Bundle): UiState<T>?

    fun dispatchIntent(hostComponent: WeakReference<V>, intent: Intent, onReady: (T) -> Unit)

    sealed class UiState<T> {
        data class RequestUi<T>(val intent: Intent) : UiState<T>()
        data class Content<T>(val content: T) : UiState<T>()
    }
}
