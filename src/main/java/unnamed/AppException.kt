/*
 * Exception subclass that carries only a message and no cause.
 */
package unnamed

class AppException(msg: String) : Exception(msg)
