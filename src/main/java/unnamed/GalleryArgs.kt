/*
 * Carries gallery settings across Android components as a Parcelable. Its fields are written and
 * read back in one fixed order.
 */
package unnamed

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.bundleOf

internal data class GalleryArgs(
    val mode: ItemMode,
    val maxSelectedItems: Int = Int.MAX_VALUE,
    private val supportsMultiChoice: Boolean = true,
    val galleryMediaType: SelectionMode = SelectionMode.EMPTY
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Enums are written by name and restored with valueOf, which throws if the name matches no
        // constant.
        dest.writeString(mode.name)
        dest.writeInt(maxSelectedItems)
        // Stored as 1 or 0; when reading, any nonzero value becomes true.
        dest.writeInt(if (supportsMultiChoice) 1 else 0)
        dest.writeString(galleryMediaType.name)
    }

    companion object CREATOR : Parcelable.Creator<GalleryArgs> {
        override fun createFromParcel(parcel: Parcel): GalleryArgs {
            return GalleryArgs(
                mode = ItemMode.valueOf(parcel.readString()!!),
                maxSelectedItems = parcel.readInt(),
                supportsMultiChoice = parcel.readInt() != 0,
                galleryMediaType = SelectionMode.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<GalleryArgs?> {
            return arrayOfNulls(size)
        }

        /**
         * The arguments of a gallery opened for picking, as a Bundle: the GalleryArgs (mode, at
         * most maxSelectedItems, the selection kind whose media types are mediaTypes) under
         * GALLERY_ARGS, as GalleryFragment reads them, and the accepted file formats.
         */
        fun createBundle(
            mode: ItemMode,
            mediaTypes: List<MediaType>,
            maxSelectedItems: Int,
            supportedFormats: Set<String>,
        ): Bundle = bundleOf(
            "GALLERY_ARGS" to GalleryArgs(
                mode,
                maxSelectedItems,
                maxSelectedItems > 1,
                SelectionMode.values().firstOrNull { it.mediaTypes == mediaTypes } ?: SelectionMode.EMPTY,
            ),
            "SUPPORTED_FORMATS" to ArrayList(supportedFormats),
        )
    }
}
