/*
 * Drives the camera for the camera screen: opens it on a surface with a callback, switches facing,
 * flash and lens, stops recording, takes photos, sets the picture-in-picture video and layout, and
 * keeps the stack of editor sessions the recordings belong to.
 */
package unnamed

import android.net.Uri
import android.util.Size
import android.view.SurfaceView
import com.fenriro.android.sdk.camera.CameraCallback
import com.fenriro.android.sdk.camera.CameraFacing
import com.fenriro.sdk.core.HardwareClass
import java.util.Stack

interface CameraHelper {
    fun init(
        surfaceView: SurfaceView,
        callback: CameraCallback,
        previewSize: Size,
        hardwareClass: HardwareClass,
        cameraFacing: CameraFacing
    )
    fun setDrawPlan(drawPlan: DrawPlan)
    fun setPipVideo(uri: Uri)
    fun setLensOrientation(lensOrientation: Boolean)
    fun setRecordedDuration(durationMs: Long)
    fun setMicEnabled(enabled: Boolean)
    fun setCameraFacing(cameraFacing: CameraFacing)
    fun stopRecording()
    fun toggleFlashlight()
    fun takePhoto()
    fun release()
    fun getStack(): Stack<EditorSessionState>
    fun updateCurrentSession(): EditorSessionState
}
