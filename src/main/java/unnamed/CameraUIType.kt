/*
 * Which camera screen layout the creation flow shows.
 */
package unnamed

enum class CameraUIType {
    TYPE_1,
    TYPE_2
}
