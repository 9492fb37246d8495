/*
 * A single-method callback that can be written as a lambda and receives a Draft.
 */
package unnamed

fun interface ResultCallback3 {
    fun onResult(draft: Draft)
}
