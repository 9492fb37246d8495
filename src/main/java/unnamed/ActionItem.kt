/*
 * One entry of an editor's tool list: the tool or action it stands for (a MusicAction of the music
 * editor, an EditorTool of the object effect editor) and whether it can be used.
 */
package unnamed

data class ActionItem(
    val action: Any,
    val enabled: Boolean
)
