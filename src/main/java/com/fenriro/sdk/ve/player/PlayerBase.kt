/*
 * Base player contract that carries only the repeat mode setting, as an Int.
 */
package com.fenriro.sdk.ve.player

internal interface PlayerBase {
    /**
     * Set the repeat mode
     *
     * @param mode the repeat mode
     */
    fun setRepeatMode(mode: Int)
}
