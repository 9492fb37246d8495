/*
 * Receives message class info, which may be null, and field numbers, each with a selection mode.
 */
package unnamed

interface ProtoVisitor {
    fun visitMessage(treeInfo: ClassInfo?)

    fun visitField(
        fieldNumber: Int,
        selectionMode: SelectionMode
    )
}
