/*
 * A single-method listener whose implementations receive errors as plain strings.
 */
package unnamed

interface ErrorCallback2 {
/**
 * Called when error happened
 *
 * @param error error description
 */
fun onError(error: String)
}
