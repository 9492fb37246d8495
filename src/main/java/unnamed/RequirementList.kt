/*
 * Wraps a list of requirements built from a table and reuses one shared empty instance when the
 * table holds none.
 */
package unnamed

/**
 * Immutable list of [Requirement].
 */
 class RequirementList private constructor(
    private val requirements: List<Requirement>
) {

 companion object {
        val empty: RequirementList
            get() = EMPTY
        private val EMPTY = RequirementList(listOf())

        fun fromTable(table: RequirementTable): RequirementList {
            if (table.requirementCount == 0) {
                return empty
            }
            return RequirementList(table.requirementList)
        }
    }

    /**
     * Returns null for negative or out-of-range ids.
     */
    fun getRequirement(id: Int): Requirement? {
        return requirements.getOrNull(id)
    }
}
