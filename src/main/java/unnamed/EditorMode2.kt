/*
 * Which part of the creation flow a stored session belongs to: the camera's recordings, the
 * editor's clips, or the trimmer's ranges.
 */
package unnamed

enum class EditorMode2 {
    CAMERA,
    EDITOR,
    TRIMMER,
}
