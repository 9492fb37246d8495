/*
 * Journal of one effect mode of the editor (mask, visual or time). It keeps a copy of the mode's
 * timeline stack as it was when the session opened, and the effects started since then, so the
 * editor can undo the last one or roll the whole session back.
 */
package unnamed

import java.util.Stack

class EditSession(stack: Stack<out TimelineEntry<*>>, private val type: Int) {

    /**
     * The mode's entries when the session opened.
     */
    val effects: List<TimelineEntry<*>> = ArrayList(stack)

    private val added = ArrayList<Identifiable>()

    fun addEffect(effect: Identifiable, type: Int) {
        if (type == this.type) {
            added.add(effect)
            undone.clear()
        }
    }

    /**
     * Takes back the effect started last, or returns null when none is left.
     */
    fun undo(): Identifiable? = added.removeLastOrNull()?.also { undone.add(it) }

    /**
     * Returns one ADDED action for each effect started in the session, newest first, and forgets
     * them.
     */
    fun rollback(): List<Action> {
        val actions = added.asReversed().map { Action(ADDED, it) }
        added.clear()
        return actions
    }

    fun hasEffectsOfType(type: Int): Boolean = added.any { it.type == type }

    fun hasUndoableActions(): Boolean = added.isNotEmpty()

    fun hasChanges(): Boolean = added.isNotEmpty()

    class Action(val type: Int, val effect: Identifiable)

    companion object {
        const val ADDED = 10
    }

    /**
     * Effects taken back by undo, newest last, for redo.
     */
    private val undone = ArrayList<Identifiable>()

    /**
     * Gives back the effect taken back last, or returns null when none is left.
     */
    fun redo(): Identifiable? = undone.removeLastOrNull()?.also { added.add(it) }
}
