/*
 * Recording and playback speeds: the factor a recorded chunk is sped up or slowed down by.
 */
package unnamed

enum class VideoSpeed(val value: Float) {
    X05(0.5f),
    X1(1f),
    X2(2f),
    X3(3f)
}
