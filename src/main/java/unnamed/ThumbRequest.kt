/*
 * One thumbnail produced for a request: the request id, the thumbnail's index in its strip and
 * the produced value (a Bitmap for the timeline and trimmer strips). Written for the build from
 * its callers (PlayerListenerHandler, the thumbnail views and view models).
 */
package unnamed

data class ThumbRequest<T>(
    val id: Int,
    val index: Int,
    val value: T
)
