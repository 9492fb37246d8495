/*
 * Defines a scope that looks up functions and variables by name and lookup location, and reports
 * the sets of names it holds. The companion offers a shared filter that accepts every name.
 * EmptyEffectScope returns an empty set for every name query.
 */
package unnamed

interface EffectScope : MemberScope {

    fun getContributedFunctions(name: Name, location: LookupLocation): Collection<@JvmWildcard FunctionDescriptor2>

    fun getFunctionNames(): Set<Name>

    fun getContributedVariables(name: Name, location: LookupLocation): Collection<@JvmWildcard MemberDescriptor>

    fun getVariableNames(): Set<Name>

    fun getClassifierNames(): Set<Name>

    companion object {
       // Every name passes, so using this filter applies no narrowing at all.
       private val acceptAllNames: (Name) -> Boolean = { true }

       fun getAllNamesFilter(): (Name) -> Boolean = acceptAllNames
    }
    object EmptyEffectScope : AbstractDescriptorScope() {
        override fun getFunctionNames(): Set<Name> = emptySet()

        override fun getVariableNames(): Set<Name> = emptySet()

        override fun getClassifierNames(): Set<Name> = emptySet()
    }
}
