/*
 * Shows the tools of an editor as a row of labelled buttons and hands a tapped tool to onClick.
 * It starts with the given items; setEditorTools replaces them by the tools of the selected effect
 * (an empty list brings the starting items back); setTrackActions puts the actions of the music
 * editor's selected track after the starting items. setAddEnabled enables the add tools,
 * setEditorEnabled all tools; a disabled tool ignores taps.
 */
package unnamed

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class EffectsAdapter(
    private val items: List<ActionItem>,
    private val onClick: (Any) -> Unit
) : RecyclerView.Adapter<EffectsAdapter.ToolHolder>() {

    private var shown: List<ActionItem> = items
    private var addEnabled = true
    private var editorEnabled = true

    fun setAddEnabled(enabled: Boolean) {
        addEnabled = enabled
        notifyDataSetChanged()
    }

    fun setEditorTools(tools: List<EditorTool>) {
        shown = if (tools.isEmpty()) items else tools.map { ActionItem(it, true) }
        notifyDataSetChanged()
    }

    /** Music editor: the actions of the selected track, shown after the tools; none without a selection. */
    fun setTrackActions(actions: List<MusicAction>) {
        shown = items + actions.map { ActionItem(it, true) }
        notifyDataSetChanged()
    }

    fun setEditorEnabled(enabled: Boolean) {
        editorEnabled = enabled
        notifyDataSetChanged()
    }

    private fun isEnabled(item: ActionItem): Boolean {
        val isAddTool = item.action is EditorTool.AddText || item.action is EditorTool.AddSticker
        return item.enabled && editorEnabled && (!isAddTool || addEnabled) && (!isTrackTool(item.action) || trackToolsEnabled && selectedEditable)
    }

    override fun getItemCount(): Int = shown.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToolHolder =
        ToolHolder(TextView(parent.context).apply {
            gravity = Gravity.CENTER
            val padding = (12 * parent.resources.displayMetrics.density).toInt()
            setPadding(padding, 0, padding, 0)
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        })

    override fun onBindViewHolder(holder: ToolHolder, position: Int) {
        val item = shown[position]
        holder.view.setText(titleOf(item.action))
        holder.view.isEnabled = isEnabled(item)
        holder.view.setOnClickListener {
            if (isEnabled(item)) onClick(item.action)
        }
    }

    private fun titleOf(action: Any): Int = when (action) {
        is EditorTool.AddText -> R.string.object_editor_add_text
        is EditorTool.AddSticker -> R.string.object_editor_add_sticker
        is EditorTool.EditText -> R.string.object_editor_edit_text
        is EditorTool.RemoveObjectEffect -> R.string.object_editor_remove
        is MusicAction.Add -> R.string.music_action_add
        is MusicAction.Trim -> R.string.music_action_trim
        is MusicAction.Equalizer -> R.string.music_action_equalizer
        is MusicAction.Volume -> R.string.music_action_volume
        is MusicAction.Effects -> R.string.music_action_effects
        is MusicAction.Edit -> R.string.music_action_edit
        is MusicAction.Delete -> R.string.music_action_delete
        is MusicAction.Voice -> R.string.music_action_voice
        else -> R.string.object_editor_tool
    }

    class ToolHolder(val view: TextView) : RecyclerView.ViewHolder(view)

    private var trackToolsEnabled = true
    private var selectedEditable = true

    /** Music editor: the tools that work on a track need at least one track. */
    fun setHasTracks(hasTracks: Boolean) {
        trackToolsEnabled = hasTracks
        notifyDataSetChanged()
    }

    /** Music editor: the tools that work on a track need an editable selected track. */
    fun setEditable(editable: Boolean) {
        selectedEditable = editable
        notifyDataSetChanged()
    }

    private fun isTrackTool(action: Any): Boolean =
        action is MusicAction.Trim || action is MusicAction.Equalizer || action is MusicAction.Edit ||
            action is MusicAction.Delete
}
