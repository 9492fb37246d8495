/*
 * A message an editor screen shows instead of doing what was asked: the track or effect does not
 * fit, or a limit is reached. ErrorEvent holds the failures of the music editor.
 */
package unnamed

sealed class EditorMessage {
    object NotEnoughSpace : EditorMessage()
    object NoSpace : EditorMessage()
    object EffectNumberLimit : EditorMessage()
    object EffectMaxDurationLimit : EditorMessage()
}
