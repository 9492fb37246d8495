/*
 * Caps every frame size the pipeline asks for according to the editor license state. Each size
 * getter reads one preset from the injected TextureSet, passes it through transform and turns the
 * result into a Size, so preview, surface, output, input and video sizes all obey the same cap.
 */
package com.fenriro.sdk.ve.flow

import android.util.Size
import com.fenriro.sdk.core.FrameSizeProvider
import com.fenriro.sdk.core.ResolutionPreset
import com.fenriro.sdk.core.TextureSet
import com.fenriro.sdk.token.storage.license.EditorLicenseManager

/**
 * Limits max resolution to HD when there is no full license and forces VGA360 when the time bomb has expired
 * */
class LicensedResolutionProvider(
    private val mediaResolutionProvider: TextureSet
) : FrameSizeProvider {

    private fun hasFullLicense(): Boolean = EditorLicenseManager.getLicense().supportsFHD

    override fun transform(resolution: ResolutionPreset): ResolutionPreset {
        return when {
            // Checked first, so an expired time bomb yields VGA360 even with a full license and
            // even for presets already below HD.
            EditorLicenseManager.isTimeBombExpired() -> {
                ResolutionPreset.VGA360
            }
            // Compared by ResolutionPreset's ordering. Without a full license, a request above HD
            // becomes HD, while HD or anything lower passes through unchanged.
            !hasFullLicense() && resolution > ResolutionPreset.HD -> {
                ResolutionPreset.HD
            }
            else -> {
                resolution
            }
        }
    }

    override fun getPreviewSize(): Size {
        val resolutionPreset = mediaResolutionProvider.preview
        return transform(resolutionPreset).size
    }

    override fun getSurfaceSize(): Size {
        val resolutionPreset = mediaResolutionProvider.mask
        return transform(resolutionPreset).size
    }

    override fun getOutputSize(): Size {
        val resolutionPreset = mediaResolutionProvider.output
        return transform(resolutionPreset).size
    }

    override fun getInputSize(): Size {
        val resolutionPreset = mediaResolutionProvider.original
        return transform(resolutionPreset).size
    }

    override fun getVideoSize(): Size {
        val resolutionPreset = mediaResolutionProvider.overlay
        return transform(resolutionPreset).size
    }
}
