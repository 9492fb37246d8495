/*
 * Colours of an interaction sticker (question, quiz): its background source, text, hint, answer
 * field and icon tints, all colour resource ids. Written for the build from its callers
 * (GradientPaletteProvider, StoryElement, QuizView, QuestionView); StoryElement reads it back
 * through Appearance.CREATOR in the order writeToParcel writes it.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorRes

data class Appearance(
    val colorSource: ColorSource,
    @ColorRes val textColorRes: Int,
    @ColorRes val iconColorTintRes: Int,
    @ColorRes val iconColorTintSelectedRes: Int,
    @ColorRes val hintColorRes: Int = textColorRes,
    @ColorRes val answerBackgroundRes: Int = R.color.white
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(colorSource, flags)
        dest.writeInt(textColorRes)
        dest.writeInt(iconColorTintRes)
        dest.writeInt(iconColorTintSelectedRes)
        dest.writeInt(hintColorRes)
        dest.writeInt(answerBackgroundRes)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Appearance> {
        override fun createFromParcel(parcel: Parcel): Appearance = Appearance(
            parcel.readParcelable<ColorSource>(ColorSource::class.java.classLoader)!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt()
        )

        override fun newArray(size: Int): Array<Appearance?> = arrayOfNulls(size)
    }
}
