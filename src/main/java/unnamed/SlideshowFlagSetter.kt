/*
 * The slideshow export scenario: its session hook (Callback.clearSession) records the result
 * "is_slideshow" with the value true through the session callback.
 */
package unnamed

class SlideshowFlagSetter(private val sessionSerializer: SessionCallback) : Callback {
    override fun clearSession() {
        sessionSerializer.notifyResult("is_slideshow", true)
    }
}
