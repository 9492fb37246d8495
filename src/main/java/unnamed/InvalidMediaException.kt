/*
 * Message-less IllegalArgumentException subtype, so handlers catching IllegalArgumentException
 * also catch it.
 */
package unnamed

class InvalidMediaException : IllegalArgumentException()
