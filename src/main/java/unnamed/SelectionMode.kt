/*
 * Ties each mode to its allowed media types and a plurals resource. buildSelectionText picks the
 * plural form for selectionSize and formats that number into it. EMPTY, with resource 0, always
 * yields an empty string.
 */
package unnamed

import android.content.Context
import androidx.annotation.PluralsRes

enum class SelectionMode(
    val mediaTypes: ArrayList<MediaType>,
    @PluralsRes private val selectionPluralRes: Int
) {
    VIDEO(arrayListOf(MediaType.Video), Plurals.VIDEO_SELECTION),
    IMAGE(arrayListOf(MediaType.Image), Plurals.IMAGE_SELECTION),
    MIX(arrayListOf(MediaType.Image, MediaType.Video), Plurals.MIX_SELECTION),
    EMPTY(arrayListOf<MediaType>(), 0);

    fun buildSelectionText(context: Context, selectionSize: Int) = if (selectionPluralRes == 0) ""
    else context.resources.getQuantityText(selectionPluralRes, selectionSize).toString().format(selectionSize)

}
