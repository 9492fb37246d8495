/*
 * An effect download that failed with a server error code (500-505); trying again later may work.
 */
package unnamed

class FaultTolerantException(val code: Int) : Exception("Server failed with HTTP $code")
