/*
 * Backs the text-on-mask editor: the palette shows the camera config's colours per page, and the
 * typed text goes with its colour onto the current AR effect.
 */
package unnamed

import androidx.annotation.ColorInt

internal class TextOnMaskViewModel(
    private val cameraConfig: CameraConfig,
    private val arEffectHandler: CameraArEffectHandler
) {

    fun getInitialPosition(): Int = cameraConfig.textOnMaskColorCountOnPage

    fun applyText(text: String, @ColorInt color: Int) {
        arEffectHandler.setEffectText(text, color)
    }
}
