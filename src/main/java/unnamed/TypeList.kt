/*
 * Gives index-based access to a type table's types, marking each type from the table's
 * first-nullable index onward as nullable.
 */
package unnamed

internal class TypeList(typeTable: TypeTable) {
    private val types: List<Type>

    init {
        val originalTypes = typeTable.typeList
        types = if (typeTable.hasFirstNullable()) {
            val firstNullable = typeTable.firstNullable
            originalTypes.mapIndexed { i, type ->
                if (i >= firstNullable) {
                    // For example, firstNullable 2 over four types rebuilds entries 2 and 3 as
                    // nullable, while entries 0 and 1 stay as they were.
                    type.toBuilder().setNullable(true).build()
                } else {
                    type
                }
            }
        } else {
            originalTypes
        }
    }

    fun getType(i: Int): Type = types[i]
}
