/*
 * Passes the selected resource's effect to the overlay's callback; if no callback is set, nothing
 * happens.
 */
package com.fenriro.sdk.cameraui.ui.widget

import unnamed.EffectResource

class ResourceSelectedListener(private val cameraOverlay: CameraOverlayView) : (EffectResource) -> Unit {
    override fun invoke(resource: EffectResource) {
        onResourceSelected(resource)
    }

    private fun onResourceSelected(resource: EffectResource) {
        cameraOverlay.actionCallback?.onEffectChanged(resource.effect)
    }
}
