/*
 * Supplies the overlay dimension resource in pixels, rounded to a whole pixel by
 * getDimensionPixelSize.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.content.Context
import unnamed.R.dimen as Dimens

internal class DimensionProvider(private val context: Context) : () -> Float {
    override fun invoke(): Float {
        return getDimensionPx()
    }

    private fun getDimensionPx(): Float {
        return context.resources.getDimensionPixelSize(Dimens.camera_overlay_dimension).toFloat()
    }
}
