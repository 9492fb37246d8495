/*
 * Turns a TextOnMaskInfo into the JSON string the SDK takes, with each color channel scaled to the
 * 0..1 range.
 */
package com.fenriro.sdk.core.params

import android.graphics.Color
import org.json.JSONObject

/**
 * Returns a JSON string representation of the object
 * compatible with the SDK.
 */
fun TextOnMaskInfo.toJson(): String = JSONObject().apply {
    val rgb = getRgbArray()
    put("area", area)
    put("text", text)
    put("R", rgb[0])
    put("G", rgb[1])
    put("B", rgb[2])
    // Alpha is always sent as 1.0, so the alpha byte of color is never read.
    put("A", 1.0)
}.toString()

/**
 * Each 0..255 channel is divided by 255f, so 255 gives 1.0 and 128 gives about 0.502.
 */
fun TextOnMaskInfo.getRgbArray() = floatArrayOf(
    Color.red(color).toFloat() / 255f,
    Color.green(color).toFloat() / 255f,
    Color.blue(color).toFloat() / 255f
)
