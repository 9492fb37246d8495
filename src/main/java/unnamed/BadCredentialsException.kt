/*
 * An effect download refused by the server with a client error code (400-415).
 */
package unnamed

class BadCredentialsException(val code: Int) : Exception("Request refused with HTTP $code")
