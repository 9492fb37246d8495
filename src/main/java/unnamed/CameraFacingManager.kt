/*
 * Keeps the camera facing the user chose last, so the camera reopens on the same side.
 */
package unnamed

import com.fenriro.android.sdk.camera.CameraFacing

interface CameraFacingManager {
    var cameraFacing: CameraFacing
}
