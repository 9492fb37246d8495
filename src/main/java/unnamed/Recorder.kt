/*
 * Music playback flags of the recorder: activated (the track repeats while recording) and pressed
 * (a track added to the player starts from its beginning). ToggleFlags implements it.
 */
package unnamed

interface Recorder {
    val activated: Boolean
    val pressed: Boolean
}
