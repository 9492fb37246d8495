/*
 * Closed set of singleton failure outcomes: cancelled, pending, failure, timeout, no network and
 * an HTTP error reply.
 */
package unnamed

sealed class ResolutionException private constructor() : Exception() {
    object Cancelled : ResolutionException()
    object Pending : ResolutionException()
    object Failure : ResolutionException()
    object Timeout : ResolutionException()
    object NetworkUnavailable : ResolutionException()
    object HttpError : ResolutionException()
}
