/*
 * The editor component EditorComponentProvider supplies as a new DefaultEditorComponent on each call.
 * No file of the tree reads it, so it declares no members.
 */
package unnamed

interface EditorComponent

class DefaultEditorComponent : EditorComponent
