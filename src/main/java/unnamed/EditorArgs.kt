/*
 * Carries editor launch arguments through a Parcel by writing each field and rebuilding the object
 * in that same order. The outer writeToParcel stores the track list as a count followed by each
 * TrackInfo's own fields, with no per-item type header. The CREATOR reads that count and calls
 * TrackInfo.createFromParcel that many times. Booleans travel as ints, 1 or 0, and are read back
 * as nonzero tests.
 */
package unnamed

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class EditorArgs(
    val videoData: VideoList,
    val trackInfoList: List<TrackInfo>,
    val lastFacing: Int,
    val isVideo: Boolean,
    val singleSlideshowSourceUri: Uri? = null,
    val sessionWasRestored: Boolean = false
) : Parcelable {

    /**
     * One editor track: its data plus a start offset and a duration in milliseconds, parcelled in
     * that order.
     */
    data class TrackInfo(
        val trackData: TrackData,
        val startOffsetMs: Long,
        val durationMs: Long,
    ): Parcelable{
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(trackData, flags)
            parcel.writeLong(startOffsetMs)
            parcel.writeLong(durationMs)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<TrackInfo> {
            override fun createFromParcel(parcel: Parcel): TrackInfo {
                // Reads fields in write order, and the !! throws if a null trackData was read.
                return TrackInfo(
                    parcel.readParcelable(TrackInfo::class.java.classLoader)!!,
                    parcel.readLong(),
                    parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<TrackInfo?> {
                return arrayOfNulls(size)
            }
        }


    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<EditorArgs> = object : Parcelable.Creator<EditorArgs> {

            override fun createFromParcel(parcel: Parcel): EditorArgs {
                val videoData = parcel.readParcelable<VideoList>(
                    EditorArgs::class.java.classLoader
                )!!
                val musicData: MutableList<TrackInfo> = mutableListOf()
                val musicDataSize = parcel.readInt()
                // Each track was written inline by its own writeToParcel, so it is read directly
                // with TrackInfo.createFromParcel rather than readParcelable.
                repeat(musicDataSize) {
                    musicData.add(TrackInfo.createFromParcel(parcel))
                }
                val lastFacing = parcel.readInt()
                val isVideo = parcel.readInt() != 0
                // There is no !! here because the source URI is optional and may come back null.
                val singleSlideshowSourceUri = parcel.readParcelable<Uri>(
                    EditorArgs::class.java.classLoader
                )
                val sessionWasRestored = parcel.readInt() != 0
                return EditorArgs(
                    videoData = videoData,
                    trackInfoList = musicData,
                    lastFacing = lastFacing,
                    isVideo = isVideo,
                    singleSlideshowSourceUri = singleSlideshowSourceUri,
                    sessionWasRestored = sessionWasRestored
                )
            }

            override fun newArray(size: Int): Array<EditorArgs?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Write order must match createFromParcel exactly; for example, inserting a write before lastFacing
     * would shift every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeParcelable(videoData, flags)
            writeInt(trackInfoList.size)
            trackInfoList.forEach {
                it.writeToParcel(this, flags)
            }
            writeInt(lastFacing)
            writeInt(if (isVideo) 1 else 0)
            writeParcelable(singleSlideshowSourceUri, flags)
            writeInt(if (sessionWasRestored) 1 else 0)
        }
    }

    override fun describeContents() = 0
}
