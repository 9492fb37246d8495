/*
 * Told when the device's media (photos, videos, files) changed, so lists built from it are read again.
 */
package unnamed

interface ClockSource {
    fun onMediaChanged()
}
