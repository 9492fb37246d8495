/*
 * Parcelable holder for one interest string, written and read as a single string.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

data class InterestData(val interest: String) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(interest)
    }

    /**
     * Naming the companion CREATOR exposes the static field that Parcelable unpacking looks up.
     */
    companion object CREATOR : Parcelable.Creator<InterestData> {
        override fun createFromParcel(parcel: Parcel): InterestData {
            return InterestData(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<InterestData?> {
            return arrayOfNulls(size)
        }
    }

}
