package unnamed

import android.os.Parcelable
import androidx.annotation.ColorRes
import kotlinx.parcelize.Parcelize

/**
 * Represents a color source in the UI with parcelizable support.
 * Can either be a solid color resource or a gradient defined by start and end color resources.
 */
sealed class ColorSource : Parcelable {

    /**
     * Represents a solid color.
     *
     * @param colorResId The color resource ID.
     */
    @Parcelize
    data class Solid(@ColorRes val colorResId: Int) : ColorSource()

    /**
     * Represents a gradient with a start and end color.
     *
     * @param startColorResId The starting color resource ID.
     * @param endColorResId The ending color resource ID.
     */
    @Parcelize
    data class Gradient(
        @ColorRes val startColorResId: Int,
        @ColorRes val endColorResId: Int
    ) : ColorSource()
}
