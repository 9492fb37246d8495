/*
 * A Timestamped type that also exposes its timestamp as a Long and the Uri its thumbnail is drawn
 * from.
 */
package unnamed

import android.net.Uri

interface TimestampedSource : Timestamped {
    val timestamp: Long
    val thumbnail: Uri
}
