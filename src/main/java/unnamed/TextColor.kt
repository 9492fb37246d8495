/*
 * Maps a fixed palette of text colors to Android color resources and pairs each selectable color
 * with a companion color. fromColorRes turns a stored resource id back into a constant, and
 * getPairColor looks the companion up in one of two private tables chosen by its flag. Both tables
 * are keyed by the twelve entries of availableColors.
 */
package unnamed

import androidx.annotation.ColorRes
import unnamed.R.color as ColorResources

enum class TextColor(
        @get:ColorRes
        val colorRes: Int
) {
    WHITE(ColorResources.M),
    BLACK(ColorResources.B),
    YELLOW(ColorResources.N),
    RED(ColorResources.K),
    BLUE(ColorResources.C),
    GREEN_NEON(ColorResources.G),
    DARK_BLUE(ColorResources.E),
    PURPLE(ColorResources.J),
    MINT_GREEN(ColorResources.I),
    BROWN(ColorResources.D),
    MAIN_GRAY(ColorResources.H),
    GRAY(ColorResources.F),
    TRANSPARENT(ColorResources.L);

    /**
     * The flag picks the table: BLACK gives TRANSPARENT when true and WHITE when false.
     * TRANSPARENT is a key in neither table, so getValue throws NoSuchElementException for it.
     */
    fun getPairColor(isForegroundPair: Boolean): TextColor =
            (if (isForegroundPair) foregroundColorPairs else backgroundColorPairs).getValue(this)

    companion object {
        // Scans the constants in declaration order and returns the first whose resource matches,
        // so if two constants shared a resource the earlier one would win. An unmatched id yields
        // defaultColor.
        fun fromColorRes(
                @ColorRes colorRes: Int,
                defaultColor: TextColor
        ): TextColor {
            for (textColor in TextColor.values()) {
                if (textColor.colorRes == colorRes) {
                    return textColor
                }
            }
            return defaultColor
        }

        // Lists every constant except TRANSPARENT, in declaration order.
        val availableColors = arrayOf(
                WHITE,
                BLACK,
                YELLOW,
                RED,
                BLUE,
                GREEN_NEON,
                DARK_BLUE,
                PURPLE,
                MINT_GREEN,
                BROWN,
                MAIN_GRAY,
                GRAY
        )
        val defaultForeground = WHITE

        private val foregroundColorPairs = mapOf(
                defaultForeground to TRANSPARENT,
                BLACK to TRANSPARENT,
                YELLOW to TRANSPARENT,
                RED to TRANSPARENT,
                BLUE to TRANSPARENT,
                GREEN_NEON to TRANSPARENT,
                DARK_BLUE to TRANSPARENT,
                PURPLE to TRANSPARENT,
                MINT_GREEN to TRANSPARENT,
                BROWN to TRANSPARENT,
                MAIN_GRAY to TRANSPARENT,
                GRAY to TRANSPARENT
        )

        private val backgroundColorPairs = mapOf(
                defaultForeground to BLACK,
                BLACK to defaultForeground,
                YELLOW to BLACK,
                RED to defaultForeground,
                BLUE to defaultForeground,
                GREEN_NEON to defaultForeground,
                DARK_BLUE to defaultForeground,
                PURPLE to defaultForeground,
                MINT_GREEN to defaultForeground,
                BROWN to defaultForeground,
                MAIN_GRAY to defaultForeground,
                GRAY to BLACK
        )
    }
}
