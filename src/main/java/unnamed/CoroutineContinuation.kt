/*
 * Continuation callback: resumeWith delivers a success or failure Result within its context.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

interface CoroutineContinuation<in T> {

    public val context: CoroutineContext

    public fun resumeWith(result: Result<T>)
}
