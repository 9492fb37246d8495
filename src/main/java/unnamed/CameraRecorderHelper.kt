/*
 * The camera screen's handle on the camera pipeline: the CameraRecorder (CameraManager2 and its
 * render thread) takes the surface, callback, facing, draw plan, picture-in-picture source, time
 * offset, flash and photo requests, and the MediaStorage keeps the stack of editor sessions the
 * recordings belong to. The microphone switch is kept here as the device's state: nothing records
 * sound on this machine.
 */
package unnamed

import android.net.Uri
import android.util.Size
import android.view.SurfaceView
import com.fenriro.android.sdk.camera.CameraCallback
import com.fenriro.android.sdk.camera.CameraFacing
import com.fenriro.android.sdk.camera.CameraRecorder
import com.fenriro.sdk.core.HardwareClass
import com.fenriro.sdk.core.params.PixelFormat2
import com.fenriro.sdk.core.params.ProcessImageParams2
import java.util.Stack

class CameraRecorderHelper(
    private val recorder: CameraRecorder,
    private val mediaStorage: MediaStorage
) : CameraHelper {

    var isFlashEnabled = false
        private set

    var isMicEnabled = true
        private set

    // The preview size and hardware class are read when the render thread is built, so they are
    // set before the surface view, whose creation builds it.
    override fun init(
        surfaceView: SurfaceView,
        callback: CameraCallback,
        previewSize: Size,
        hardwareClass: HardwareClass,
        cameraFacing: CameraFacing
    ) {
        recorder.setCallback(callback)
        recorder.setPreviewSize(previewSize)
        recorder.setHandler(hardwareClass)
        recorder.setCameraFacing(cameraFacing)
        recorder.setSurfaceView(surfaceView)
    }

    override fun setDrawPlan(drawPlan: DrawPlan) = recorder.setListener(drawPlan)

    override fun setPipVideo(uri: Uri) = recorder.setOutputUri(uri)

    override fun setLensOrientation(lensOrientation: Boolean) = recorder.setMirror(lensOrientation)

    override fun setRecordedDuration(durationMs: Long) = recorder.seekTo(durationMs)

    override fun setMicEnabled(enabled: Boolean) {
        isMicEnabled = enabled
    }

    override fun setCameraFacing(cameraFacing: CameraFacing) = recorder.setCameraFacing(cameraFacing)

    // CameraRecorder.prepare queues the render thread's stopRecording.
    override fun stopRecording() = recorder.prepare()

    // CameraRecorder.setPaused is the flash switch of the open camera.
    override fun toggleFlashlight() {
        isFlashEnabled = !isFlashEnabled
        recorder.setPaused(isFlashEnabled)
    }

    // The capture comes back as RGBA bytes through CameraCallback.onFrameData.
    override fun takePhoto() =
        recorder.setRecordingParams(PixelFormat2.RGBA, ProcessImageParams2(false, null))

    override fun release() = recorder.destroy()

    override fun getStack(): Stack<EditorSessionState> = mediaStorage.getSessionStack()

    override fun updateCurrentSession(): EditorSessionState = mediaStorage.getCurrentCameraSession()
}
