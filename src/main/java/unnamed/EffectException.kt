/*
 * An exception that carries only a message, passed straight to Exception.
 */
package unnamed

class EffectException(msg: String) : Exception(msg)
