/*
 * The two sources a picture-in-picture layout places: the live camera and the extra video.
 */
package unnamed

enum class Layer {
    CAMERA,
    EXTRA
}
