/*
 * One frame of a video source for the camera renderer: its GL texture, whether the texture is an
 * external (OES) one, whether it is flipped vertically, its transform matrix and its size.
 */
package unnamed

class VideoFrame(
    val textureId: Int,
    val isExternalTexture: Boolean,
    val isFlipped: Boolean,
    val transformMatrix: FloatArray,
    val width: Int,
    val height: Int
)
