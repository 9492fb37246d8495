/*
 * Represents a star projection as an out-projection of nullable Any, taken from the built-ins at
 * construction. Refining returns the same instance.
 */
package unnamed

class OutVarianceStarProjection(
    kotlinBuiltIns: KotlinBuiltIns
) : KotlinTypeBase() {

    private val type: KotlinType = kotlinBuiltIns.nullableAnyType

    override fun isStarProjection(): Boolean = true

    override fun getProjectionKind(): KotlinVariance = KotlinVariance.OUT_VARIANCE

    override fun getType(): KotlinType = type

    override fun refine(kotlinTypeRefiner: KotlinTypeRefiner): KotlinType2 =
        this
}
