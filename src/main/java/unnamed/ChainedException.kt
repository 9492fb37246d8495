/*
 * An exception that always carries both a message and a parent cause.
 */
package unnamed

class ChainedException(msg: String, parent: Exception) : Exception(msg, parent)
