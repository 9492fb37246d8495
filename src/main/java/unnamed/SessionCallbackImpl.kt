/*
 * The SessionCallback TaskRunnerProvider builds over the editor's ExportStorage: it keeps the
 * current session track and the results reported for it (a result media Uri, or a flag such as
 * "is_slideshow", with its success value). A new session drops the results of the previous one.
 */
package unnamed

internal class SessionCallbackImpl(private val storage: ExportStorage) : SessionCallback {

    private var session: CameraTrackParams? = null

    private val results = LinkedHashMap<String, Boolean>()

    override fun getSession(): CameraTrackParams =
        checkNotNull(session) { "No session in ${storage.directory}" }

    override fun setSession(session: CameraTrackParams) {
        this.session = session
        results.clear()
    }

    override fun notifyResult(resultMediaUri: String, success: Boolean) {
        results[resultMediaUri] = success
    }
}
