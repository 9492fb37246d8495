/*
 * Builds a member scope over several types and narrows each lookup to the most specific member of
 * each overridable group. create chains the scopes taken from each type. It wraps that chain only
 * when there is more than one scope, and with zero or one scope it returns the plain chained
 * scope.
 */
package unnamed

class ScopeWithTypes private constructor(message: String, private val scope: EffectScope) : DelegatingMemberScope() {

    override fun getDelegate(): EffectScope = scope

    // Keeps only the most specific member of each overridable group.
    override fun getContributedFunctions(name: Name, location: LookupLocation): Collection<FunctionDescriptor2> = super.getContributedFunctions(name, location).selectMostSpecific { this }

    override fun getContributedVariables(name: Name, location: LookupLocation): Collection<MemberDescriptor> = super.getContributedVariables(name, location).selectMostSpecific { this }

    override fun getContributedDescriptors(kindFilter: DescriptorKindFilter, nameFilter: (Name) -> Boolean): Collection<DeclarationDescriptor> {
        val all = super.getContributedDescriptors(kindFilter, nameFilter)
        val callables = all.filterIsInstance<CallableMemberDescriptor>()
        val others = all.filterNot { it is CallableMemberDescriptor }
        // Only callable members are narrowed, and other descriptors such as classes are appended
        // unchanged after them.
        return callables.selectMostSpecific { this } + others
    }

    companion object {
        @JvmStatic
        fun create(message: String, types: Collection<AbstractKotlinType>): EffectScope {
            val scopes = types.map { it.getBuiltIns() }.toCompactList()
            val scope = ChainedMemberScope.create(message, scopes)
            return if (scopes.size <= 1) scope else ScopeWithTypes(message, scope)
        }
    }
}
