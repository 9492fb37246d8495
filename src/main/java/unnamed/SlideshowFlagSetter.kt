/*
 * Forwards markAsSlideshow to the session callback as the result "is_slideshow" with the value
 * true.
 */
package unnamed

class SlideshowFlagSetter(private val sessionSerializer: SessionCallback) : Callback {
    override fun markAsSlideshow() {
        sessionSerializer.notifyResult("is_slideshow", true)
    }
}
