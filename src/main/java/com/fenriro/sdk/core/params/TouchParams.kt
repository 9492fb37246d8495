package com.fenriro.sdk.core.params

/**
 * Class represents a touch event.
 *
 * @param x The horizontal position of pointer.
 * @param y The vertical position of pointer.
 * @param id Identifier of the pointer.
 */
data class TouchParams(val x: Float, val y: Float, val id: Long)
