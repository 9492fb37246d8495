/*
 * Maps one ResolutionPreset to another and reports the preview, video, input, output and surface
 * sizes.
 */
package com.fenriro.sdk.core

import android.util.Size

interface FrameSizeProvider {

    fun transform(preset: ResolutionPreset) : ResolutionPreset

    fun getPreviewSize() : Size

    fun getVideoSize() : Size

    fun getInputSize() : Size

    fun getOutputSize() : Size

    fun getSurfaceSize() : Size

}
