/*
 * A Parcelable media item that describes a video by file URI, optional display name, album name
 * and duration. writeToParcel and CREATOR must handle the fields in the same order, and equals and
 * hashCode both cover all four fields.
 */
package unnamed

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

class VideoItem internal constructor(
    override val fileUri: Uri,
    override val displayName: String?,
    val albumName: String,
    val duration: Long
) : ContentItem() {

    override fun describeContents(): Int = 0

    /**
     * The write order here (URI, display name, album name, duration) must match createFromParcel
     * exactly. If one side is reordered, every later field is read wrongly.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeParcelable(fileUri, flags)
            writeString(displayName)
            writeString(albumName)
            writeLong(duration)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoItem) return false

        if (fileUri != other.fileUri) return false
        if (displayName != other.displayName) return false
        if (albumName != other.albumName) return false
        if (duration != other.duration) return false

        return true
    }

    /**
     * Combines the same fields that equals compares, using the usual multiplier of 31. A null
     * displayName contributes 0.
     */
    override fun hashCode(): Int {
        var result = fileUri.hashCode()
        result = 31 * result + (displayName?.hashCode() ?: 0)
        result = 31 * result + albumName.hashCode()
        result = 31 * result + duration.hashCode()
        return result
    }

    override fun toString(): String =
        "Video(fileUri=$fileUri, displayName=$displayName, albumName=$albumName, duration=$duration)"

    companion object CREATOR : Parcelable.Creator<VideoItem> {

        override fun createFromParcel(parcel: Parcel): VideoItem =
            with(parcel) {
                // Reads the fields in write order. fileUri and albumName are asserted non-null, so
                // a parcel holding null for either throws a NullPointerException, while
                // displayName may stay null.
                VideoItem(
                    fileUri = parcel.readParcelable(VideoItem::class.java.classLoader)!!,
                    displayName = readString(),
                    albumName = readString()!!,
                    duration = readLong()
                )
            }

        override fun newArray(size: Int): Array<VideoItem?> = arrayOfNulls(size)
    }
}
