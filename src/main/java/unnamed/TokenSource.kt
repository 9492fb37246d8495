/*
 * A supplier of the SDK's licence token: the token it holds now (empty until one is known).
 */
package unnamed

interface TokenSource {
    val token: String
}
