/*
 * Bases equality and a cached hash on the nullability, constructor, arguments and member scope of
 * a type. equals compares nullability and member scopes with StrictEqualityChecker, while hashCode
 * mixes constructor, arguments and nullability, or uses identity for error types.
 */
package unnamed

internal sealed class AbstractKotlinType : KotlinType, KotlinTypeRef {
    private var hashCodeCache = 0
    abstract fun isMarkedNullable(): Boolean
    abstract fun getArguments(): List<TypeProjection2>
    abstract fun getConstructor(): TypeConstructor
    abstract fun getMemberScope(): KotlinType2
    abstract fun getBuiltIns(): EffectScope
    abstract fun refine(kotlinTypeRefiner: KotlinTypeRefiner): AbstractKotlinType

    override fun equals(other: Any?): Boolean =
        if (this === other) {
            true
        } else {
            other is AbstractKotlinType &&
                    isMarkedNullable() == other.isMarkedNullable() &&
                    StrictEqualityChecker.areEqual(this.getMemberScope(), other.getMemberScope())
        }

    override fun hashCode(): Int {
        // Zero marks not yet computed, so a type whose hash is truly 0 is recomputed on every
        // call.
        hashCodeCache.takeIf { it != 0 }?.let { return it }
        hashCodeCache = computeHashCode()
        return hashCodeCache
    }

    private fun computeHashCode(): Int =
        if (TypeChecksKt2.isError(this)) {
            super.hashCode()
        } else {
            (getConstructor().hashCode() * 31 + getArguments().hashCode()) * 31 +
                    if (isMarkedNullable()) 1 else 0
        }
}
