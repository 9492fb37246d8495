/*
 * Thrown by a network call when the device has no connection.
 */
package unnamed

import java.io.IOException

class NetworkUnavailableException : IOException("Network is unavailable")
