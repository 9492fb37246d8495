/*
 * Edits a timeline of colored effect segments and keeps snapshots for undo. startEffect splits the
 * segment at the start time and appends a zero-length effect, and extendEffect grows it forward
 * over the segments it overlaps. Lists are changed in place, and the stack stores references, so a
 * pushed list changes if it is edited later.
 */
package unnamed

import androidx.annotation.ColorInt
import java.util.Stack

class EffectsHistory {
    var effectsHistoryStack: Stack<ArrayList<TimeLineEntryPosition>> = Stack()
    /**
     * This placeholder (0 to 1, colorInt -1) stays in use until startEffect replaces it.
     */
    private var currentEffect = TimeLineEntryPosition(0f, 1f, -1)

    /**
     * Splits only the first segment that strictly contains time, so 0.2–0.8 at 0.5 becomes 0.2–0.5
     * and 0.5–0.8. The loop breaks right after changing the list.
     */
    private fun splitAt(time: Float, list: ArrayList<TimeLineEntryPosition>) {
        for (entry in list){
            if (entry.startPosition < time && entry.endPosition > time){
                list.add(TimeLineEntryPosition(entry.startPosition, time, entry.colorInt))
                list.add(TimeLineEntryPosition(time, entry.endPosition, entry.colorInt))
                list.remove(entry)
                break
            }
        }
    }

    /**
     * Segments that start inside entry get their start moved to entry's end. At most one fully
     * covered segment is removed per call.
     */
    private fun removeCovered(entry: TimeLineEntryPosition, list: ArrayList<TimeLineEntryPosition>): ArrayList<TimeLineEntryPosition>{
        for (e in list){
            if ((entry.endPosition > e.startPosition) && (entry.startPosition <= e.startPosition) && (e != entry)){
                e.startPosition = entry.endPosition
            }
            if ((entry.startPosition <= e.startPosition) && (entry.endPosition >= e.endPosition) && (e != entry)){
                list.remove(e)
                break
            }
        }
        return list
    }

    fun startEffect(time: Float, @ColorInt colorInt: Int, effectsList: ArrayList<TimeLineEntryPosition>): ArrayList<TimeLineEntryPosition>{
        currentEffect = TimeLineEntryPosition(time, time, colorInt)
        splitAt(time, effectsList)
        effectsList.add(currentEffect)
        return effectsList
    }

    fun extendEffect(time: Float, effectsList: ArrayList<TimeLineEntryPosition>): ArrayList<TimeLineEntryPosition>{
        // An earlier or equal time leaves the list untouched.
        if (time > currentEffect.endPosition){
            currentEffect.endPosition = time
            removeCovered(currentEffect, effectsList)
        }
        return effectsList
    }

    fun pushEffects(effectsList: ArrayList<TimeLineEntryPosition>) {
        effectsHistoryStack.push(effectsList)
    }

    fun getCurrentEffects(): ArrayList<TimeLineEntryPosition> {
        return if (!effectsHistoryStack.empty()) {
            effectsHistoryStack.peek()
        } else {
            ArrayList()
        }
    }

    /**
     * Pops the newest snapshot and returns the one below it, or an empty list.
     */
    fun undo(): ArrayList<TimeLineEntryPosition> {
        if (!effectsHistoryStack.empty()) {
            effectsHistoryStack.pop()
        }
        return getCurrentEffects()
    }
}
