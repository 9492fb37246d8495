/*
 * A closed set of editor events: a stateless EmptyEvent singleton and VideoEditorOpened, which
 * records whether the editor was reached from the camera or the trimmer. Equality and hashing use
 * entryPoint alone.
 */
package unnamed

sealed class EditorEvent : ExportEvent {
    object EmptyEvent : EditorEvent()

    class VideoEditorOpened(val entryPoint: EntryPoint) : EditorEvent() {
        enum class EntryPoint {
            CAMERA,
            TRIMMER
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is VideoEditorOpened) {
                return false
            }
            return entryPoint == other.entryPoint
        }

        override fun hashCode(): Int =
            entryPoint.hashCode()

        override fun toString(): String = "VideoEditorOpened(entryPoint=$entryPoint)"
    }
}
