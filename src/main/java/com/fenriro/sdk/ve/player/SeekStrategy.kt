/*
 * The two seek modes passed to PlayerController.setSeekStrategy, FAST or ACCURATE.
 */
package com.fenriro.sdk.ve.player

enum class SeekStrategy {
    FAST, ACCURATE
}
