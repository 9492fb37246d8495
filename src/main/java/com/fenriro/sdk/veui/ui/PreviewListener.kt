/*
 * Callbacks for a rendered preview bitmap with its appearance parameters, and for success or
 * failure of each text effect.
 */
package com.fenriro.sdk.veui.ui

import android.graphics.Bitmap
import unnamed.AppearanceParams
import unnamed.ObjectEffect

interface PreviewListener {
    fun onPreviewReady(bitmap: Bitmap, params: AppearanceParams)
    fun onSuccess(effect: ObjectEffect.TextEffect)
    fun onFailure(effect: ObjectEffect.TextEffect)
}
