/*
 * Right-angle rotations that carry their angle in degrees. rotate() moves one 90° step and wraps
 * ROTATION_270 back to ROTATION_0, and isRotated() is false only for ROTATION_0.
 */
package com.fenriro.sdk.core

enum class Rotation(val angle: Int) {

    ROTATION_0(0),

    ROTATION_90(90),

    ROTATION_180(180),

    ROTATION_270(270);

    companion object {

        const val ROTATION_STEP = 90f

    }

    fun isRotated(): Boolean = this != ROTATION_0

    fun rotate(): Rotation {
        return when (this) {
            ROTATION_0 -> ROTATION_90
            ROTATION_90 -> ROTATION_180
            ROTATION_180 -> ROTATION_270
            ROTATION_270 -> ROTATION_0
        }
    }

}
