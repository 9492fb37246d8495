/*
 * The tools of the object effect editor: add a text, add a sticker, edit the selected text and
 * remove the selected effect. EditorToolProvider lists the ones that apply to an effect type.
 */
package unnamed

sealed class EditorTool {
    class AddText : EditorTool()
    class AddSticker : EditorTool()
    class EditText : EditorTool()
    class RemoveObjectEffect : EditorTool()
}
