/*
 * Holds a default nullability state with the applicability types it covers, and
 * affectsTypeParameterBasedTypes defaults to true only when the qualifier is NOT_NULL.
 */
package unnamed

data class JavaDefaultQualifiers(
    val nullabilityQualifier: NullabilityAnnotationStates,
    val qualifierApplicabilityTypes: Collection<QualifierTarget>,
    val affectsTypeParameterBasedTypes: Boolean = nullabilityQualifier.qualifier == NullabilityQualifier.NOT_NULL
) {
    /**
     * An explicit true with a qualifier other than NOT_NULL still yields false here.
     */
    val isNotNullAffectingTypeParameters: Boolean
        get() = nullabilityQualifier.qualifier == NullabilityQualifier.NOT_NULL && affectsTypeParameterBasedTypes
}
