/*
 * A content item for an image, made Parcelable so it can travel in bundles. Equality and hashing
 * use fileUri, display name and album name. The parcel is read back in the same order it is written.
 */
package unnamed

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

class Picture(
    override val fileUri: Uri,
    override val displayName: String?,
    val albumName: String
) : ContentItem() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Picture) return false
        if (fileUri != other.fileUri) return false
        if (displayName != other.displayName) return false
        if (albumName != other.albumName) return false
        return true
    }

    override fun hashCode(): Int {
        // Uses the usual 31-multiplier hash; a null display name contributes 0.
        var result = fileUri.hashCode()
        result = 31 * result + (displayName?.hashCode() ?: 0)
        result = 31 * result + albumName.hashCode()
        return result
    }

    override fun toString(): String = "Picture(fileUri=$fileUri, displayName=$displayName, albumName=$albumName)"

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order fileUri, displayName, albumName must match the reads in createFromParcel.
        parcel.writeParcelable(fileUri, flags)
        parcel.writeString(displayName)
        parcel.writeString(albumName)
    }

    /**
     * The companion is named CREATOR, which is the static field Android looks up to unparcel this
     * class.
     */
    companion object CREATOR : Parcelable.Creator<Picture> {
        override fun createFromParcel(parcel: Parcel) =
            Picture(
                parcel.readParcelable(Picture::class.java.classLoader)!!,
                parcel.readString(),
                parcel.readString()!!
            )

        override fun newArray(size: Int) = arrayOfNulls<Picture>(size)
    }
}
