/*
 * Maps integer ids 0 to 2 to layout modes, and findById throws for any other id.
 */
package com.fenriro.sdk.veui.ui

internal enum class LayoutMode(val id: Int) {
    SPREAD(0),
    SPREAD_INSIDE(1),
    PACKED(2);

    companion object {
        fun findById(value: Int) = values().first { it.id == value }
    }
}
