/*
 * Extension helpers for types: they read abbreviation and definitely-not-null views from
 * getMemberScope(), build not-nullable variants, attach abbreviations and copy a NotNullSimpleType
 * with its last constructor argument set to true.
 */
package unnamed

/**
 * This is null when the member-scope object is not an AbbreviatedType.
 */
inline val AbstractKotlinType.abbreviation: AbbreviatedType?
    get() = this.getMemberScope() as? AbbreviatedType

@Suppress("NOTHING_TO_INLINE")
inline fun AbstractKotlinType.getAbbreviatedType(): KotlinType? {
    return abbreviation?.expandedType
}

inline val AbstractKotlinType.isDefinitelyNotNullType: Boolean
    get() = this.getMemberScope() is DefinitelyNotNullType

// Returns null when no supertype or alternative needed to be made not-nullable.
private fun approximateIntersectionTypes(typeConstructor: IntersectionTypeConstructor): IntersectionTypeConstructor? {
    var changed = false
    val approximatedTypes = ArrayList<AbstractKotlinType>().also { types ->
        typeConstructor.getSupertypes().forEach {
            var type = it
            if (CapturedTypes.isNullable(type)) {
                changed = true
                type = type.getMemberScope().makeNotNullable()
            }
            types.add(type)
        }
    }
    // When nothing changed, null lets the caller fall through to its next strategy.
    if (!changed) return null

    @Suppress("IfThenToSafeAccess")
    val alternative = typeConstructor.alternative?.let {
        if (CapturedTypes.isNullable(it)) {
            it.getMemberScope().makeNotNullable()
        } else it
    }

    return IntersectionTypeConstructor(approximatedTypes).withAlternative(alternative)
}

/**
 * Tries three strategies in order: a direct definitely-not-null type, then one built from an
 * intersection whose nullable supertypes were made not-nullable, and finally
 * withNullability(false).
 */
fun RefinedKotlinType.makeNotNullable(checkNullability: Boolean = false): RefinedKotlinType {
    return DefinitelyNotNullType.makeDefinitelyNotNull(
        this,
        checkNullability
    )
        ?: getDefinitelyNotNullFromIntersection()
        ?: withNullability(false)
}

/**
 * Uses the same fallback chain as makeNotNullable, but with the simple-type variants.
 */
fun KotlinType.makeSimpleTypeNotNullable(checkNullability: Boolean = false): KotlinType {
    return DefinitelyNotNullType.makeSimpleDefinitelyNotNull(
        this,
        checkNullability
    )
        ?: getDefinitelyNotNullFromIntersection()
        ?: withSimpleNullability(false)
}

private fun AbstractKotlinType.getDefinitelyNotNullFromIntersection(): KotlinType? {
    val intersectionConstructor = getConstructor() as? IntersectionTypeConstructor ?: return null
    val approximated = approximateIntersectionTypes(intersectionConstructor) ?: return null
    return approximated.getDefinitelyNotNull()
}

infix fun KotlinType.withAbbreviation(abbreviatedType: KotlinType): KotlinType {
    // Error types are returned unchanged, without an abbreviation.
    if (this.isError) return this

    return AbbreviatedType(this, abbreviatedType)
}

fun NotNullSimpleType.toNotNullType(): NotNullSimpleType =
    NotNullSimpleType(
        getCaptureStatus(),
        this.getConstructor(),
        getLowerType(),
        this.annotations,
        this.isMarkedNullable,
        true
    )
