/*
 * Base player contract that carries only the position update from the video, as an Int.
 */
package com.fenriro.sdk.ve.player

internal interface PlayerBase {
    /**
     * Update with the video's absolute position
     *
     * @param positionMs the position in ms
     */
    fun onPositionUpdate(positionMs: Int)
}
