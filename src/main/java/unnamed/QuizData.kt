/*
 * Quiz option holding an id, text and selection state, able to travel through a Parcel.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

data class QuizData(
    val id: Long,
    val text: String,
    val isSelected: Boolean,
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(text)
        // The boolean is written as 1 or 0, and createFromParcel must read the fields in this same
        // order: long, string, int.
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<QuizData> {
        override fun createFromParcel(parcel: Parcel): QuizData {
            return QuizData(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<QuizData?> {
            return arrayOfNulls(size)
        }
    }
}
