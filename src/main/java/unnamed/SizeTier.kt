/*
 * Maps text length to a size tier holding a text-size and padding dimension resource, with each
 * tier covering lengths up to its own border.
 */
package unnamed

import androidx.annotation.DimenRes
import unnamed.R.dimen as DimenRes2

enum class SizeTier(val lengthBorder: Int, @DimenRes val textSizeResId: Int, @DimenRes val paddingResId: Int) {
    SIZE1(16, DimenRes2.x, DimenRes2.t),
    SIZE2(22, DimenRes2.y, DimenRes2.u),
    SIZE3(30, DimenRes2.z, DimenRes2.v),
    SIZE4(40, DimenRes2.A, DimenRes2.w);

    companion object {
        /**
         * Borders are inclusive: a length of 16 gives SIZE1, 20 gives SIZE2, 30 gives SIZE3 and 40
         * gives SIZE4.
         */
        fun fromText(text: CharSequence?): SizeTier {
            val size = when {
                text == null -> null
                text.length > SIZE1.lengthBorder ->
                    when {
                        text.length > SIZE2.lengthBorder ->
                            when {
                                text.length > SIZE3.lengthBorder ->
                                    when {
                                        text.length > SIZE4.lengthBorder -> {
                                            null
                                        }
                                        else -> SIZE4
                                    }
                                else -> SIZE3
                            }
                        else -> SIZE2
                    }
                else -> SIZE1
            }

            // Null text and texts longer than the last border fall back to SIZE1
            return size ?: SIZE1
        }
    }
}
