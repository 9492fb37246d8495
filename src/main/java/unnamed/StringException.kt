/*
 * An Exception subclass that carries only a message and no cause.
 */
package unnamed

class StringException(message: String): Exception(message)
