/*
 * Declaration contract that visitors handle through visitDeclaration, with capability lookup,
 * super descriptors, descendant checks, substitution by FqName and member filtering by name.
 */
package unnamed

interface Declaration : DeclarationDescriptor {

    fun <T> getCapability(capability: Capability<T>): T?

    fun getSuperDescriptors(): List<Declaration>

    fun getOriginal(): TypeChecksKt

    fun isDescendantOf(other: Declaration): Boolean

    fun substitute(fqName: FqName): TimelineDeclaration

    override fun <R, D> accept(visitor: DeclarationDescriptorVisitor<R, D>, data: D): R {
        return visitor.visitDeclaration(this, data)
    }

    fun filterMembers(
        fqName: FqName,
        predicate: Function1<Name, Boolean>
    ): Collection<FqName>?

    override fun getOriginalElement(): DeclarationDescriptor? {
        // By default no original element is reported, and implementers override this to supply
        // one.
        return null
    }
}
