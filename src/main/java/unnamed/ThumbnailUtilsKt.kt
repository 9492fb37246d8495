/*
 * Computes thumbnail dimensions from a source width and height, and packs characters with position
 * and layer bits into ints.
 */
package unnamed

import android.util.Size
import kotlin.math.max

internal fun thumbnailSize(w: Int, h: Int): Size {
    val targetW = 24
    val maxW = 12
    // Both sides have floors: nw never falls below 12, and nh never below 24.
    val nw = max(maxW, DoubleRounding.round(h.toDouble() / w.toDouble() * targetW.toDouble() / 1.5))
    val nh = max(targetW.toLong(), Math.round(nw.toDouble() / h.toDouble() / w.toDouble() / 1.5)).toInt()
    return Size(nh, nw.toInt())
}

/** Packs each character with its running position (bits 8+) and the layer (bits 16+) into one int. */
internal fun packChars(str: String, offset: Int, layer: Int, text: MutableList<Int>) {
    for (i in str.indices) {
        val ch = str[i].code
        val ia = offset + i
        // For example, char 65 at offset 2, index 1, layer 1 gives 768 | 65536 | 65 = 66369.
        val code = (ia shl 8) or (layer shl 16) or ch
        text.add(code)
    }
}
