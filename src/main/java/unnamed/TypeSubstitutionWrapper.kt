/*
 * Passes every substitution query on, unchanged, to a wrapped substitution, giving subclasses an
 * open base in which they override only the queries they need to change.
 */
package unnamed

open class TypeSubstitutionWrapper(private val substitution: TypeSubstitution2) : TypeSubstitution2() {
    override fun isEmpty(): Boolean = substitution.isEmpty()

    override fun filterAnnotations(annotations: Annotations): Annotations {
        return substitution.filterAnnotations(annotations)
    }

    /**
     * Returns whatever projection the wrapped substitution gives, including null.
     */
    override operator fun get(key: AbstractKotlinType): TypeProjection2? {
        return substitution[key]
    }

    override fun approximatesCapturedTypes(): Boolean = substitution.approximatesCapturedTypes()

    override fun prepareTopLevelType(topLevelType: AbstractKotlinType, position: KotlinVariance): AbstractKotlinType {
        return substitution.prepareTopLevelType(topLevelType, position)
    }
}
