/*
 * Reads and replaces CameraTrackParams and reports a result media URI.
 */
package unnamed

interface SessionCallback {
    fun getSession(): CameraTrackParams
    fun setSession(session: CameraTrackParams)
    fun notifyResult(resultMediaUri: String, success: Boolean)
}
