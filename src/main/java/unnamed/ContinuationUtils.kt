/*
 * Continuation hooks that do nothing here: intercept returns its argument unchanged, and both mark
 * calls are empty.
 */
package unnamed

import kotlin.coroutines.Continuation

internal object ContinuationUtils {
    @JvmStatic
    fun <T> intercept(completion: Continuation<T>): Continuation<T> {
        return completion
    }

    @JvmStatic
    fun markResumed(completion: Continuation<*>) {}

    @JvmStatic
    fun markSuspended(completion: Continuation<*>) {}
}
