/*
 * Recorded video clip that can be passed between Android components as a Parcelable. Four fields
 * are written in a fixed order by writeToParcel and read back in the same order by the creator,
 * which rebuilds the object through the constructor.
 */
package unnamed

import android.net.Uri
import android.os.Parcel
import android.os.ParcelUuid
import android.os.Parcelable
import java.util.UUID

public data class VideoRecord(
    override val durationMs: Long,
    override val speed: Float,
    override val fileUri: Uri,
    override val mimeType: String = "video/mp4"
) : TimestampedSource, MediaResource, Parcelable, ServiceUuidProvider {

    /**
     * Drawn afresh for every instance and never written to the parcel, so a copy unparcelled by
     * createFromParcel always carries a new random value. Because it is declared in the body, it
     * is also left out of equals and hashCode.
     */
    override val serviceUuid: ParcelUuid = ParcelUuid(
        UUID.randomUUID()
    )

    /**
     * Returns the same value as durationMs.
     */
    override val timestamp: Long
        get() = durationMs

    /**
     * The video itself; its first frame is the thumbnail.
     */
    override val thumbnail: Uri
        get() = fileUri

    /**
     * Describe the kinds of special objects contained in this Parcelable
     * instance's marshaled representation. For example, if the object will
     * include a file descriptor in the output of [.writeToParcel],
     * the return value of this method must include the
     * [.CONTENTS_FILE_DESCRIPTOR] bit.
     *
     * @return a bitmask indicating the set of special object types marshaled
     * by this Parcelable object instance.
     *
     * @see CONTENTS_FILE_DESCRIPTOR
     */
    override fun describeContents(): Int {
        // Zero because only primitives, a string and a Uri are written, with no file descriptors.
        return 0
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param out  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     * May be 0 or [.PARCELABLE_WRITE_RETURN_VALUE].
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The write order here must match the read order in createFromParcel exactly, or fields
        // are read into the wrong slots.
        out.writeLong(durationMs)
        out.writeFloat(speed)
        out.writeParcelable(fileUri, flags)
        out.writeString(mimeType)
    }

    private class VideoRecordCreator : Parcelable.Creator<VideoRecord> {

        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * [Parcelable.writeToParcel].
         *
         * @param parcel The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        override fun createFromParcel(parcel: Parcel): VideoRecord {
            // readString()!! throws if the parcel holds null there, and the cast fails if the
            // parcelable read back is not a Uri.
            return VideoRecord(parcel.readLong(), parcel.readFloat(), parcel.readParcelable<Parcelable>(VideoRecord::class.java.classLoader) as Uri, parcel.readString()!!)
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        override fun newArray(size: Int): Array<VideoRecord?> {
            return arrayOfNulls(size)
        }
    }

    init {
        // Name-based UUID derived from the file URI; the result is not kept.
        val uriString = fileUri.toString()
        val bytes = uriString.toByteArray(Charsets.UTF_8)
        val uuid = UUID.nameUUIDFromBytes(bytes)
        val videoUUID = ParcelUuid(uuid)
    }

    public companion object {
        /**
         * JvmField exposes CREATOR as a static field on VideoRecord, which is where Android's
         * Parcelable machinery looks for it.
         */
        @JvmField
        public val CREATOR: Parcelable.Creator<VideoRecord> = VideoRecordCreator()
    }
}
