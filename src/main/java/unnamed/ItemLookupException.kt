/*
 * Thrown when an interest lookup cannot be answered.
 */
package unnamed

class ItemLookupException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
