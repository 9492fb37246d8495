/*
 * Base MemberScope whose lookups all come back empty: no functions, variables, descriptors or
 * classifier for any name. Subclasses override only the lookups they fill, and the name sets below
 * are then derived from getContributedDescriptors.
 */
package unnamed

public abstract class AbstractDescriptorScope : MemberScope {

  override fun getContributedFunctions(name: Name, location: LookupLocation): Collection<FunctionDescriptor2> {
    return listOf()
  }

  override fun getContributedVariables(name: Name, location: LookupLocation): Collection<MemberDescriptor> {
    return listOf()
  }

  override fun getContributedClassifier(name: Name, location: LookupLocation): ClassifierDescriptor? {
    return null
  }

  override fun getContributedDescriptors(kindFilter: DescriptorKindFilter, nameFilter: (Name) -> Boolean): Collection<DeclarationDescriptor> {
    return listOf()
  }

  /**
   * Asks for all function descriptors under every name, keeps FunctionDescriptor2 instances and
   * collects their names, so duplicates collapse. With the base lookup, the result is an empty
   * set.
   */
  override fun getFunctionNames(): Set<Name> = getContributedDescriptors(DescriptorKindFilter.FUNCTIONS, NameFilters.ALL).filterIsInstance<FunctionDescriptor2>().mapTo(mutableSetOf()) { it.name }

  override fun getVariableNames(): Set<Name> = getContributedDescriptors(DescriptorKindFilter.VARIABLES, NameFilters.ALL).filterIsInstance<MemberDescriptor>().mapTo(mutableSetOf()) { it.name }

  override fun getClassifierNames(): Set<Name>? = null
}
