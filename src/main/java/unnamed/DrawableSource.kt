/*
 * The source of a visual timeline effect (a LUT, a shader effect, a slideshow motion, a mask):
 * what it is and its name, the key its renderer is shared under, and the renderer that draws it.
 */
package unnamed

import android.util.Size
import java.io.Serializable

interface DrawableSource : Identifiable, Serializable {
    fun getName(): String

    /** Sources of one key share one renderer in EffectRenderer. */
    fun getKey(): String = getName()

    /** Loads what the source needs before it is drawn; the default needs nothing. */
    fun getCallback(): ResourceLoader2 = ResourceLoader2 { null }

    /** The renderer that draws this source into frames of the given preview size. */
    fun createDrawable(previewSize: Size): FrameRenderer
}
