/*
 * Offers three gravity choices, each pairing an android Gravity flag with a stable index and a
 * constraint bias from 0 (start) to 1 (end).
 */
package com.fenriro.sdk.veui.ui

import android.view.Gravity

/**
 * Enum for layout gravity.
 * [index] is used to identify this item
 * [value] corresponds to Gravity.<ENUM_ITEM>
 */
enum class ConstraintGravity(val value: Int, val index: Int, val constraintBias: Float) {
    CENTER(Gravity.CENTER, 0, 0.5f),
    START(Gravity.START, 1, 0f),
    END(Gravity.END, 2, 1f);

    companion object {

        fun getDefault(): ConstraintGravity = DEFAULT

        /**
         * Get [ConstraintGravity] item by its index.
         * Returns default value if not found, see [getDefault]
         * @param index value between 0 and [ConstraintGravity.values].size
         */
        fun fromIndex(index: Int): ConstraintGravity {
            // fromIndex(7) matches nothing and returns CENTER.
            return ConstraintGravity.values().find { it.index == index } ?: getDefault()
        }

        private val DEFAULT = CENTER
    }

    /**
     * cyclic enum move, wraps around to the first item
     */
    fun next(): ConstraintGravity {
        // index is used as a position in values(), so indices must follow declaration order. END
        // (2) gives 3 % 3 = 0, which wraps to CENTER.
        val next: Int = (index + 1) % (ConstraintGravity.values().size)
        return ConstraintGravity.values()[next]
    }
}
