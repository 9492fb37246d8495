/*
 * Maps a nullable Boolean to 1 only when it is true; false and null both give 0.
 */
package unnamed

fun Boolean?.toInt():Int {
    return if (this == true) {
        1
    } else {
        0
    }
}
