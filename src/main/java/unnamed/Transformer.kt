/*
 * Declares one operation that maps a Corner to a Response.
 */
package unnamed

interface Transformer {
    fun transform(corner: Corner): Response?
}
