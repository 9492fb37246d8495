/*
 * An enum of media kinds made Parcelable by writing the constant's name; CREATOR turns that name
 * back into a constant with valueOf.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

enum class MediaType : Parcelable {
    Video,
    Image;

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaType> = object : Parcelable.Creator<MediaType> {
            // Throws if the parcel holds null or a name that matches none of the constants.
            override fun createFromParcel(parcel: Parcel) = MediaType.valueOf(parcel.readString()!!)
            override fun newArray(size: Int): Array<MediaType?> = arrayOfNulls(size)
        }
    }
}
