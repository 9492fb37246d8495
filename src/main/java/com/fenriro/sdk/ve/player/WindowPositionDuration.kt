/*
 * Immutable triple of window index, position and duration, all integers.
 */
package com.fenriro.sdk.ve.player

internal data class WindowPositionDuration(
    val window: Int, val position: Int, val duration: Int
)
