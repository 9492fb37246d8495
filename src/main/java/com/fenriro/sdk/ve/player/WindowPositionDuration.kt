/*
 * Immutable triple of window index, position and duration, all integers.
 */
package com.fenriro.sdk.ve.player

data class WindowPositionDuration(
    val window: Int, val position: Int, val duration: Int
)
