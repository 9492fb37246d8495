/*
 * One entry of an editor tool list: the tool or action it stands for (an EditorTool, a
 * MusicAction) and whether it can be used now.
 */
package unnamed

data class ActionItem(val action: Any, val isEnabled: Boolean)
