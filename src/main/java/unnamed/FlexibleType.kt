/*
 * A type made of a lower and an upper bound. Its annotations, member scope, arguments, constructor
 * and nullability are all read from an abstract delegate that each subclass supplies, and toString
 * goes through the default type renderer.
 */
package unnamed

abstract class FlexibleType(
    val lowerBound: KotlinType,
    val upperBound: KotlinType
) : RefinedKotlinType(null), Flexible {
    abstract val delegate: KotlinType

    override val annotations: Annotations get() = delegate.annotations

    override val memberScope: MemberScope get() = delegate.memberScope

    override fun toString(): String {
        return TypeRenderer.DEFAULT_TYPE_RENDERER.renderType(this)
    }

    override val arguments: List<TypeProjection2> get() = delegate.arguments

    override val constructor: TypeConstructor get() = delegate.constructor

    override val isMarkedNullable: Boolean get() = delegate.isMarkedNullable

    abstract fun renderTypeWith(renderer: TypeRenderer, options: SerializationOptions): String
}
