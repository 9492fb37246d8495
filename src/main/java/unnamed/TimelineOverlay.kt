/*
 * Models sticker and text items placed on a timeline as the two variants of one sealed type. Each
 * variant carries an id, placement coordinates, a start time, a duration value and a timeline
 * index. Both answer the TimeRange contract through getStart and getDuration, which read their own
 * private constructor values. Each variant defines equality, hashing and a readable string by hand
 * over all its fields. As a result, two overlays built from the same values compare equal and can
 * serve as map keys or be matched in lists.
 */
package unnamed

import android.net.Uri
import android.os.ParcelUuid

/**
 * Being sealed, its subclasses are fixed at compile time, which lets when expressions over
 * overlays be checked for exhaustiveness.
 */
sealed class TimelineOverlay(
    open val uuid: ParcelUuid,
    open val coordinatesParams: ObjectCoordinatesParams,
    private val startOnTimelineMs: Long,
    private val effectDurationMs: Long,
    open val timelineIndex: Int
) : TimeRange {

    class StickerOverlay(
        override val uuid: ParcelUuid,
        override val coordinatesParams: ObjectCoordinatesParams,
        private val startOnTimelineMs: Long,
        private val effectDurationMs: Long,
        override val timelineIndex: Int,
        val uri: Uri,
        val title: String,
    ) : TimelineOverlay(
        uuid, coordinatesParams, startOnTimelineMs, effectDurationMs, timelineIndex
    ) {
        override fun getStart() = startOnTimelineMs

        override fun getDuration() = effectDurationMs

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // StickerOverlay is final, so this check accepts only StickerOverlay instances; a
            // TextOverlay with the same shared fields is never equal, which keeps equals
            // symmetric.
            if (other !is StickerOverlay) return false

            if (uuid != other.uuid) return false
            if (coordinatesParams != other.coordinatesParams) return false
            // Start and duration are compared through the getters, which return the private
            // constructor values.
            if (getStart() != other.getStart()) return false
            if (getDuration() != other.getDuration()) return false
            if (timelineIndex != other.timelineIndex) return false
            if (uri != other.uri) return false
            if (title != other.title) return false

            return true
        }

        override fun hashCode(): Int {
            // Folds exactly the fields that equals compares, multiplying by 31 at each step, so
            // equal overlays always hash equal; Int overflow simply wraps around.
            var result = uuid.hashCode()
            result = 31 * result + coordinatesParams.hashCode()
            // Long.hashCode XORs the high and low 32 bits, so a start of 5000L hashes to 5000.
            result = 31 * result + getStart().hashCode()
            result = 31 * result + getDuration().hashCode()
            // timelineIndex is already an Int, so it is added without a hashCode call.
            result = 31 * result + timelineIndex
            result = 31 * result + uri.hashCode()
            result = 31 * result + title.hashCode()
            return result
        }

        override fun toString(): String {
            // Reports the getter values under their constructor names, labelled Sticker.
            return "Sticker(uuid=$uuid, coordinatesParams=$coordinatesParams, startOnTimelineMs=${getStart()}, effectDurationMs=${getDuration()}, timelineIndex=$timelineIndex, uri=$uri, title=$title)"
        }
    }

    class TextOverlay(
        override val uuid: ParcelUuid,
        override val coordinatesParams: ObjectCoordinatesParams,
        private val startOnTimelineMs: Long,
        private val effectDurationMs: Long,
        override val timelineIndex: Int,
        val bitmapUri: Uri,
        val appearanceParams: AppearanceParams,
    ) : TimelineOverlay(
        uuid, coordinatesParams, startOnTimelineMs, effectDurationMs, timelineIndex
    ) {

        override fun getStart() = startOnTimelineMs

        override fun getDuration() = effectDurationMs

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // As with stickers, only another TextOverlay can match, never a StickerOverlay.
            if (other !is TextOverlay) return false

            if (uuid != other.uuid) return false
            if (coordinatesParams != other.coordinatesParams) return false
            if (getStart() != other.getStart()) return false
            if (getDuration() != other.getDuration()) return false
            if (timelineIndex != other.timelineIndex) return false
            if (bitmapUri != other.bitmapUri) return false
            // appearanceParams is compared with its own equals, so two separately built text
            // overlays match only if that class defines value equality.
            if (appearanceParams != other.appearanceParams) return false

            return true
        }

        override fun hashCode(): Int {
            var result = uuid.hashCode()
            result = 31 * result + coordinatesParams.hashCode()
            result = 31 * result + getStart().hashCode()
            result = 31 * result + getDuration().hashCode()
            result = 31 * result + timelineIndex
            result = 31 * result + bitmapUri.hashCode()
            result = 31 * result + appearanceParams.hashCode()
            return result
        }

        override fun toString(): String {
            // Apart from the Text label and the bitmapUri and appearanceParams fields, the output
            // has the same shape as the sticker string.
            return "Text(uuid=$uuid, " +
                    "coordinatesParams=$coordinatesParams, " +
                    "startOnTimelineMs=${getStart()}, " +
                    "effectDurationMs=${getDuration()}, " +
                    "timelineIndex=$timelineIndex, " +
                    "bitmapUri=$bitmapUri, " +
                    "appearanceParams=$appearanceParams" +
                    ")"
        }
    }
}
