/*
 * The actions of the music editor: the tools of its actions list (add a track, trim, equalizer,
 * video volume, effects) and the actions on a selected track (edit, delete, voice effects).
 */
package unnamed

sealed class MusicAction {
    class Add : MusicAction()
    class Trim : MusicAction()
    class Equalizer : MusicAction()
    class Volume : MusicAction()
    class Effects : MusicAction()
    class Edit : MusicAction()
    class Delete : MusicAction()
    class Voice : MusicAction()
}
