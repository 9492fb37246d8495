/*
 * Audio capture choices, each fixing whether the mic is recorded and whether echo canceling is
 * enabled.
 */
package com.fenriro.android.sdk.camera

enum class AudioCaptureMode(val shouldCaptureMic: Boolean, val enableEchoCanceler: Boolean) {
    NO_CAPTURE(false, false),
    CAPTURE(true, false),
    CAPTURE_WITH_ECHO_CANCELER(true, true)
}
