/*
 * The speeds offered by the camera's speed picker, each with its label. X1 is the default.
 */
package unnamed

import androidx.annotation.StringRes

enum class CameraSpeed(val speed: VideoSpeed, @StringRes val textRes: Int) {
    X05(VideoSpeed.X05, R.string.camera_speed_x05),
    X1(VideoSpeed.X1, R.string.camera_speed_x1),
    X2(VideoSpeed.X2, R.string.camera_speed_x2),
    X3(VideoSpeed.X3, R.string.camera_speed_x3);

    companion object {
        fun defaultSpeed() = X1
    }
}
