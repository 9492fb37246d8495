/*
 * Builds SourceConfig values and picks a single nullability qualifier from a set, with a
 * caller-supplied default that either takes precedence or is set aside.
 */
package unnamed

// Only a NOT_NULL qualifier can be marked as definitely not-null.
public fun createSourceConfig(
    nullabilityQualifier: NullabilityQualifier?,
    qualifierApplicabilityType: QualifierTarget?,
    isForWarningOnly: Boolean,
    definitelyNotNull: Boolean
): SourceConfig {
    if (definitelyNotNull && nullabilityQualifier == NullabilityQualifier.NOT_NULL) {
        return SourceConfig(nullabilityQualifier, qualifierApplicabilityType, true, isForWarningOnly)
    }
    return SourceConfig(nullabilityQualifier, qualifierApplicabilityType, false, isForWarningOnly)
}

public fun TypeSystemContext2.hasEnhancedNullability(type: KotlinTypeRef): Boolean {
    return hasAnnotation(type, AnnotationNames.ENHANCED_NULLABILITY_ANNOTATION)
}

/**
 * Example with set {NOT_NULL, NULLABLE}: with default NULLABLE and treatDefaultAsPrimary false,
 * the default is removed and NOT_NULL is returned. With treatDefaultAsPrimary true, low and
 * default high conflict, so the result is null.
 */
public fun <T : Any> Set<T>.chooseBound(low: T, high: T, default: T?, treatDefaultAsPrimary: Boolean): T? {
    var bound = default
    if (treatDefaultAsPrimary) {
        val chosenPrimary = when {
            contains(low) -> low
            contains(high) -> high
            else -> null
        }
        return if (chosenPrimary == low && bound == high) {
            null
        } else if (bound != null) {
            bound
        } else {
            chosenPrimary
        }
    }
    var filtered = this
    if (bound != null) {
        filtered = filtered.minus(bound).toSet()
    }
    // Null when nothing remains or when two or more candidates remain.
    return filtered.singleOrNull()
}

public fun Set<NullabilityQualifier>.selectNullability(
    default: NullabilityQualifier?,
    treatDefaultAsPrimary: Boolean
): NullabilityQualifier? {
    return when (default) {
        // FORCE_FLEXIBILITY as the default wins whatever the set holds.
        NullabilityQualifier.FORCE_FLEXIBILITY -> NullabilityQualifier.FORCE_FLEXIBILITY
        else -> chooseBound(
            low = NullabilityQualifier.NOT_NULL,
            high = NullabilityQualifier.NULLABLE,
            default = default,
            treatDefaultAsPrimary = treatDefaultAsPrimary
        )
    }
}
