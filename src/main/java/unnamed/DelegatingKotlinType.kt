/*
 * Abstract SimpleType that forwards all its type properties to a delegate, leaving subclasses only
 * to supply that delegate and say how to wrap a replacement.
 */
package unnamed

abstract class DelegatingKotlinType() : SimpleType() {
    protected abstract val delegate: SimpleType
    override val constructor: TypeConstructor
        get() = delegate.constructor
    override val annotations: Annotations
        get() = delegate.annotations
    override val arguments: List<TypeProjection>
        get() = delegate.arguments
    override val isMarkedNullable: Boolean
        get() = delegate.isMarkedNullable
    override val memberScope: MemberScope
        get() = delegate.memberScope
    override fun refineType(kotlinTypeRefiner: KotlinTypeRefiner): KotlinType = refineDelegate(kotlinTypeRefiner)
    override fun refineDescriptor(kotlinTypeRefiner: KotlinTypeRefiner): UnwrappedType = refineDelegate(kotlinTypeRefiner)
    /**
     * Both refine entry points land here: the delegate is refined, cast to SimpleType (throwing
     * ClassCastException if it is not one), and rewrapped by the subclass through replaceDelegate.
     */
    open fun refineDelegate(kotlinTypeRefiner: KotlinTypeRefiner): SimpleType =
        replaceDelegate(kotlinTypeRefiner.refineType(delegate) as SimpleType)
    abstract fun replaceDelegate(newDelegate: SimpleType): DelegatingKotlinType
}
