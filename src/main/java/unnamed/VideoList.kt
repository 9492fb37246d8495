/*
 * Lets a list of VideoRecord values cross a Parcel: writeToParcel writes the count and then each
 * record, and CREATOR reads the count back and rebuilds that many records in the same order.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

data class VideoList(val videos: List<VideoRecord>) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(videos.size)
        videos.forEach {
            it.writeToParcel(out, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<VideoList> {
        override fun createFromParcel(parcel: Parcel): VideoList {
            // The count is read first to mirror writeToParcel; any mismatch would misalign every
            // record after it.
            val size = parcel.readInt()
            val list = ArrayList<VideoRecord>(size)
            repeat(size) {
                list.add(VideoRecord.CREATOR.createFromParcel(parcel))
            }
            return VideoList(list)
        }

        override fun newArray(size: Int): Array<VideoList?> {
            return arrayOfNulls(size)
        }
    }
}
