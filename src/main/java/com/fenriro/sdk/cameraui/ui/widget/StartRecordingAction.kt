/*
 * When invoked, switches the overlay to the photo action, fires the settings-click callback, then
 * shifts the overlay's views.
 */
package com.fenriro.sdk.cameraui.ui.widget

import unnamed.RecordingPresenter

internal class StartRecordingAction(private val cameraOverlay: CameraOverlayView) : () -> Unit {

    override fun invoke() {
        cameraOverlay.setPhotoState(RecordingPresenter.RecordingAction.Photo)
        cameraOverlay.actionCallback?.onSettingsClick()
        cameraOverlay.setViewsShifted(true)
    }

}
