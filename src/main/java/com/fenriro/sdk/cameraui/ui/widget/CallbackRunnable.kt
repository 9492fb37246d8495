/*
 * When run, tells the overlay's callback that the record hold has ended.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.view.View

class CallbackRunnable(private val view: View, private val cameraOverlay: CameraOverlayView) : Runnable {

    override fun run() {
        cameraOverlay.actionCallback?.onRecordHoldEnded()
    }
}
