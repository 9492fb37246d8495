/*
 * Closed set of four singleton failure outcomes: cancelled, pending, failure and timeout.
 */
package unnamed

sealed class ResolutionException private constructor() : Exception() {
    object Cancelled : ResolutionException()
    object Pending : ResolutionException()
    object Failure : ResolutionException()
    object Timeout : ResolutionException()
}
