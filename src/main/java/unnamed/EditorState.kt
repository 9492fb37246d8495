/*
 * The editor state DefaultStateDef supplies as a new EditorStateImpl on each call.
 * No file of the tree reads it, so it declares no members.
 */
package unnamed

interface EditorState

class EditorStateImpl : EditorState
