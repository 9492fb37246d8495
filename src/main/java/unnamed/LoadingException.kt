/*
 * Wraps a loading failure message together with its optional underlying cause.
 */
package unnamed

internal class LoadingException(
    errorMessage: String,
    errorCause: Throwable?
) : Exception(errorMessage, errorCause)
