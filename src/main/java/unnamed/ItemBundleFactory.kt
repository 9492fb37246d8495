/*
 * Arguments of the media picker: the mode it returns its result in and which media it shows.
 */
package unnamed

import android.os.Bundle
import androidx.core.os.bundleOf

object ItemBundleFactory {
    const val EXTRA_MODE = "EXTRA_MODE"
    const val EXTRA_PHOTO_MODE = "EXTRA_PHOTO_MODE"

    fun createBundle(mode: ItemMode, photoMode: Int): Bundle = bundleOf(
        EXTRA_MODE to mode,
        EXTRA_PHOTO_MODE to photoMode
    )
}
