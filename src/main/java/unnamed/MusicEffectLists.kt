/*
 * Extension helpers that copy lists and stacks of timeline positions element by element with
 * copy(), plus small array and set edits.
 */
package unnamed

import java.util.Stack

internal fun ArrayList<TimeLineEntryPosition>.copyParamsList() =
    ArrayList<TimeLineEntryPosition>().also { list -> forEach { position -> list.add(position.copy()) } }

internal fun List<ArrayList<TimeLineEntryPosition>>.copyNestedList(): List<ArrayList<TimeLineEntryPosition>> =
    ArrayList<ArrayList<TimeLineEntryPosition>>().also { list -> forEach { position -> list.add(position.copyParamsList()) } }

/**
 * Order is kept: toList lists the stack bottom first, and toStack re-adds the lists in that same
 * order.
 */
internal fun Stack<ArrayList<TimeLineEntryPosition>>.copyStack() = toList().copyNestedList().toStack()

internal fun <T> Array<T>.appendArray(append: Boolean, elements: Array<T>): Array<T> =
    if (append) this + elements else this

/**
 * Removing first means an element already present moves to the end of an insertion-ordered set
 * such as LinkedHashSet; an absent element is simply appended.
 */
internal fun <T> MutableSet<T>.moveToEnd(element: T) {
    remove(element)
    add(element)
}

internal fun <T> List<ArrayList<T>>.toStack() = Stack<ArrayList<T>>().also { stack -> stack.addAll(this) }
