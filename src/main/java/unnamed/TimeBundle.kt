/*
 * A Parcelable pair of ints. writeToParcel and createFromParcel must keep the same order, window
 * then time, or the two values silently swap on restore.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

data class TimeBundle(
    val window: Int,
    val time: Int
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(window)
        dest.writeInt(time)
    }

    override fun describeContents(): Int {
        // No file descriptors are written, so no content flags are set.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TimeBundle> {
        override fun createFromParcel(parcel: Parcel): TimeBundle {
            val window = parcel.readInt()
            val time = parcel.readInt()
            return TimeBundle(window, time)
        }

        override fun newArray(size: Int): Array<TimeBundle?> {
            return arrayOfNulls(size)
        }
    }

}
