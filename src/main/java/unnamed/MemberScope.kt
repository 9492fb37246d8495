/*
 * Declares name-based lookup of classifiers, variables and functions along with the sets of known
 * names. EmptyMemberScope answers every lookup with null or an empty list and exposes empty name
 * sets.
 */
package unnamed

interface MemberScope {

    fun getContributedClassifier(name: Name): ClassifierDescriptor?

    fun getContributedVariables(name: Name): VariableDescriptor?

    fun getContributedFunctions(name: Name): Collection<FunctionDescriptor>

    val functionNames: Set<Name>

    val variableNames: Set<Name>

    val classifierNames: Set<Name>

    object EmptyMemberScope : MemberScope {
        override val functionNames: Set<Name> = setOf()

        override val variableNames: Set<Name> = setOf()

        override val classifierNames: Set<Name> = setOf()

        override fun getContributedClassifier(name: Name): ClassifierDescriptor? = null
        override fun getContributedVariables(name: Name): VariableDescriptor? = null
        // Narrows the declared Collection return type to List.
        override fun getContributedFunctions(name: Name): List<FunctionDescriptor> = emptyList()
    }
}
