/*
 * An Exception subclass that carries only the given message, with no cause.
 */
package unnamed

class MessageException2(
    msg: String
) : Exception(msg)
