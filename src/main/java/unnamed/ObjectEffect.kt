/*
 * Models the objects laid over a video timeline: stickers, text and interaction elements. Each one
 * carries a uuid, a start time, a duration, a timeline index and on-screen coordinates. The class
 * is sealed, so these three subclasses are the only kinds there are. Equality and hashing depend
 * only on the runtime class and the uuid. As a result, a data-class copy() with changed timing,
 * coordinates or bitmap still matches the original in sets and maps.
 */
package unnamed

import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelUuid

sealed class ObjectEffect(
    override val uuid: ParcelUuid,
    override val startOnTimelineMs: Long,
    override val effectDurationMs: Long,
    override val timelineIndex: Int,
    open val coordinatesParams: ObjectCoordinatesParams
) : TimelineItem {

    // Effects are identified by their uuid only
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes keeps a sticker and a text effect from being equal even if
        // they share a uuid.
        if (javaClass != other?.javaClass) return false

        other as ObjectEffect

        if (uuid != other.uuid) return false

        return true
    }

    /**
     * Hashing the uuid alone keeps the hash consistent with equals, which ignores every other
     * property.
     */
    override fun hashCode(): Int {
        return uuid.hashCode()
    }

    /**
     * @property [title] - sticker name
     */
    data class StickerEffect(
        override val uuid: ParcelUuid,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val timelineIndex: Int,
        override val coordinatesParams: ObjectCoordinatesParams,

        val uri: Uri,
        val isHiRes: Boolean,
        val title: String
    ) : ObjectEffect(uuid, startOnTimelineMs, effectDurationMs, timelineIndex, coordinatesParams) {

        /**
         * Declaring equals and hashCode here stops the data class from generating versions that
         * compare every field. Without this, a copy with moved coordinates would no longer equal
         * the original.
         */
        override fun equals(other: Any?): Boolean = super.equals(other)

        override fun hashCode(): Int = super.hashCode()
    }

    data class TextEffect(
        override val uuid: ParcelUuid,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val timelineIndex: Int,
        override val coordinatesParams: ObjectCoordinatesParams,

        val appearanceParams: AppearanceParams,
        val bitmap: Bitmap
    ) : ObjectEffect(uuid, startOnTimelineMs, effectDurationMs, timelineIndex, coordinatesParams) {

        override fun equals(other: Any?): Boolean = super.equals(other)

        override fun hashCode(): Int = super.hashCode()
    }

    data class InteractionEffect(
        override val uuid: ParcelUuid,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val timelineIndex: Int,
        override val coordinatesParams: ObjectCoordinatesParams,

        val params: StoryElement,
        val bitmap: Bitmap
    ) : ObjectEffect(uuid, startOnTimelineMs, effectDurationMs, timelineIndex, coordinatesParams) {

        /**
         * Equality here also ignores params and bitmap, so bitmaps are never compared.
         */
        override fun equals(other: Any?): Boolean = super.equals(other)

        override fun hashCode(): Int = super.hashCode()
    }
}
