/*
 * A Parcelable pair of a timeline id and nested Parcelable video data, with value equality over
 * both fields. writeToParcel writes the int first and then the nested parcelable, and CREATOR
 * reads them back in that same order. The two methods must therefore change together, or fields
 * will be misread.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

class ExportData(
    private val videoRecordingTimelineId: Int,
    val videoData: Parcelable
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExportData) return false

        if (videoRecordingTimelineId != other.videoRecordingTimelineId) return false
        if (videoData != other.videoData) return false

        return true
    }

    override fun hashCode(): Int {
        var result = videoRecordingTimelineId
        // Combines both fields with the usual multiplier 31. For example, id 2 gives 62 plus the
        // hash of videoData, which stays consistent with equals.
        result = 31 * result + videoData.hashCode()
        return result
    }

    override fun toString(): String {
        return "ExportData(videoRecordingTimelineId=$videoRecordingTimelineId, videoData=$videoData)"
    }

    override fun describeContents(): Int {
        // Returns zero because no special contents, such as file descriptors, are flagged.
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeInt(videoRecordingTimelineId)
            writeParcelable(videoData, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<ExportData> {
        override fun createFromParcel(parcel: Parcel): ExportData {
            return with(parcel) {
                ExportData(
                    readInt(),
                    readParcelable(ExportData::class.java.classLoader)!!
                )
            }
        }

        override fun newArray(size: Int): Array<ExportData?> {
            return arrayOfNulls(size)
        }
    }
}
