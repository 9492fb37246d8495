/*
 * Forwards every EffectScope lookup (functions, variables, classifiers, descriptors and their name
 * sets) unchanged to the scope returned by delegate, so a subclass only has to supply that
 * property. Because delegate is read on every call, the forwarding always follows its current
 * value. unwrap walks nested delegating scopes recursively and returns the first scope that is not
 * itself delegating.
 */
package unnamed

abstract class DelegatingMemberScope : EffectScope {

    protected abstract val delegate: EffectScope

    override fun getContributedFunctions(name: Name, location: LookupLocation) =
        delegate.getContributedFunctions(name, location)

    override fun getFunctionNames() = delegate.getFunctionNames()

    override fun getContributedVariables(name: Name, location: LookupLocation) =
        delegate.getContributedVariables(name, location)

    override fun getVariableNames() = delegate.getVariableNames()

    /**
     * A null result from the delegate is passed through unchanged.
     */
    override fun getClassifierNames(): Set<Name>? = delegate.getClassifierNames()

    override fun getContributedClassifier(name: Name, location: LookupLocation) =
        delegate.getContributedClassifier(name, location)

    override fun getContributedDescriptors(
        kindFilter: DescriptorKindFilter, nameFilter: (Name?) -> Boolean
    ) = delegate.getContributedDescriptors(
        kindFilter, nameFilter
    )

    // Follows nested delegating scopes down to the innermost one.
    fun unwrap(): EffectScope = when (val d = delegate) {
        is DelegatingMemberScope -> d.unwrap()
        else -> d
    }
}
