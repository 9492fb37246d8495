/*
 * Holds an object's placement as six floats: position, size, scale and rotation, each defaulting
 * to 0f. It crosses process boundaries as a Parcelable. writeToParcel writes the floats in
 * constructor order, and CREATOR reads them back by position, so both sides must always change
 * together.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

data class ObjectCoordinatesParams(
    val x: Float = 0f,
    val y: Float = 0f,
    val width: Float = 0f,
    val height: Float = 0f,
    val scale: Float = 0f,
    val rotation: Float = 0f,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ObjectCoordinatesParams> {
            // Reads are positional with no field tags. Changing the order here or in writeToParcel
            // alone would silently swap values, for example width and height.
            override fun createFromParcel(parcel: Parcel) = ObjectCoordinatesParams(
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
            )

            override fun newArray(size: Int): Array<ObjectCoordinatesParams?> = arrayOfNulls(size)
        }
    }

    /**
     * Replaces the data class default and prints the label ObjectEffectCoordinatesParams instead
     * of the class name.
     */
    override fun toString(): String {
        return "ObjectEffectCoordinatesParams(x=$x, y=$y, width=$width, height=$height, scale=$scale, rotation=$rotation)"
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(x)
        dest.writeFloat(y)
        dest.writeFloat(width)
        dest.writeFloat(height)
        dest.writeFloat(scale)
        dest.writeFloat(rotation)
    }
}
