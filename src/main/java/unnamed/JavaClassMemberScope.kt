/*
 * Indexes a ClassReference's methods, fields and nested classes by name once at construction,
 * keeping only members that memberFilter accepts. Methods must also not be Object overrides. Name
 * lookups read these maps, while the name-set queries filter the class again on each call.
 */
package unnamed

open class JavaClassMemberScope(
    private val jClass: ClassReference,
    private val memberFilter: (CallableDescriptor) -> Boolean
) : MemberScope {

    private fun visibleMemberFilter(m: FunctionDescriptor) = memberFilter(m) && !ObjectOverrideChecks.isObjectOverride(m)

    /**
     * groupBy keeps every overload under a shared name, and a name with no match yields an empty
     * list in getContributedFunctions.
     */
    private val functionsByName = jClass.methods.asSequence().filter(::visibleMemberFilter).groupBy { it.name }
    /**
     * associateBy keeps only the last field when two share a name.
     */
    private val fieldsByName = jClass.fields.asSequence().filter(memberFilter).associateBy { it.name }
    private val nestedClassesByName = jClass.nestedClasses.filter(memberFilter).associateBy { it.name }

    override fun getClassifierNames(): Set<Name> =
        jClass.nestedClasses.asSequence().filter(memberFilter).mapTo(linkedSetOf()) { it.name }

    override fun getContributedVariables(name: Name) =
        fieldsByName[name]

    override fun getContributedClassifier(name: Name) =
        nestedClassesByName[name]

    override fun getFunctionNames(): Set<Name> =
        jClass.methods.asSequence().filter(::visibleMemberFilter).mapTo(linkedSetOf()) { it.name }

    override fun getVariableNames(): Set<Name> =
        jClass.fields.asSequence().filter(memberFilter).mapTo(linkedSetOf()) { it.name }

    override fun getContributedFunctions(name: Name): Collection<FunctionDescriptor> =
        functionsByName[name] ?: emptyList()
}
