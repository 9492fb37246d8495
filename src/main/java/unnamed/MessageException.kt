/*
 * Declares an Exception subclass that only carries a message string.
 */
package unnamed

class MessageException(msg: String) : Exception(msg)
