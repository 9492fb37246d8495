/*
 * Gallery pager arguments, made parcelable by hand. They set which media type to force open,
 * whether video and images are allowed with per-type caps (unbounded by default), a minimum item
 * count and an item mode.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

data class GalleryPagerArgs(
    val forceOpenType: MediaType? = null,
    val supportsVideo: Boolean = true,
    val maxVideoItems: Int = Int.MAX_VALUE,
    val supportsImage: Boolean = true,
    val maxImageItems: Int = Int.MAX_VALUE,

    val minItems: Int = 1,
    val mode: ItemMode = ItemMode.NORMAL
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // forceOpenType is written as a Parcelable, so a null value is read back as null.
        dest.writeParcelable(forceOpenType, flags)
        dest.writeInt(if (supportsVideo) 1 else 0)
        dest.writeInt(maxVideoItems)
        dest.writeInt(if (supportsImage) 1 else 0)
        dest.writeInt(maxImageItems)
        dest.writeInt(minItems)
        dest.writeString(mode.name)
    }

    companion object CREATOR : Parcelable.Creator<GalleryPagerArgs> {
        /**
         * Reads fields in exactly the order writeToParcel writes them. Booleans come back from
         * ints, where any nonzero value is true. The stored mode name must match an ItemMode
         * constant or valueOf throws.
         */
        override fun createFromParcel(source: Parcel): GalleryPagerArgs {
            return GalleryPagerArgs(
                source.readParcelable(GalleryPagerArgs::class.java.classLoader),
                source.readInt() != 0,
                source.readInt(),
                source.readInt() != 0,
                source.readInt(),
                source.readInt(),
                ItemMode.valueOf(source.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<GalleryPagerArgs?> {
            return arrayOfNulls(size)
        }

    }

}
