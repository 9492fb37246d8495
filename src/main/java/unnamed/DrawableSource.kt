/*
 * The source of a visual timeline effect (a LUT, a shader effect, a slideshow motion, a mask):
 * what it is and its name.
 */
package unnamed

import java.io.Serializable

interface DrawableSource : Identifiable, Serializable {
    fun getName(): String
}
