/*
 * Captures the non-invariant type arguments of a type. Each out, in or star projection becomes a
 * CapturedTypeConstructor projection. Its supertypes are the parameter's bounds, substituted with
 * the new arguments, plus the type of an out-projection. approximateCapturedType then rebuilds a
 * simple type with the same annotations, constructor and nullability, or returns null when nothing
 * is captured.
 */
package unnamed

private fun buildSubstitutedArguments(type: RefinedKotlinType, status: CaptureStatus): List<TypeProjection2>? {
    // Returning null on an arity mismatch keeps the zip and the index i below aligned with the
    // parameters.
    if (type.arguments.size != type.constructor.parameters.size) return null

    val projections = type.arguments

    // Nothing to capture when every argument is invariant
    if (projections.all { it.projectionKind == KotlinVariance.INVARIANT }) {
        return null
    }

    val newArguments = projections.zip(type.constructor.parameters).map { (typeProjection, typeParameter) ->
        if (typeProjection.projectionKind == KotlinVariance.INVARIANT) {
            return@map typeProjection
        }
        // Only a non-star in-projection gives a lower type; out and star projections get none.
        val lowerType = if (!typeProjection.isStarProjection && typeProjection.projectionKind == KotlinVariance.IN_VARIANCE) {
            typeProjection.getType().unwrap()
        } else {
            null
        }
        CapturedTypeConstructor(
            status,
            lowerType,
            typeProjection,
            typeParameter
        ).asTypeProjection()
    }

    // The substitutor is built from the captured arguments before any supertypes are set. Bounds
    // that mention parameters, such as T : Comparable<T>, then refer to the captured types.
    val substitutor = TypeSubstitutor.factory.create(type.constructor, newArguments)
    val substitutionSupport = substitutor.buildSubstitutor()

    projections.forEachIndexed { i, argument ->
        val newArgument = newArguments[i]

        if (argument.projectionKind != KotlinVariance.INVARIANT) {

            // The cast holds because every non-invariant position got a CapturedTypeConstructor
            // above.
            val capturedType = newArgument.getType() as CapturedTypeConstructor

            val typeParameter = type.constructor.parameters[i]
            val bounds = typeParameter.upperBounds

            val boundsAfterSubstitution = bounds.map { bound ->
                val substituted = substitutionSupport.substitute(bound, KotlinVariance.INVARIANT).unwrap()
                TypeApproximator.instance.prepareType(substituted)
            }.toMutableList()

            // For Foo<out Number> with T : Any the supertypes are [Any, Number]; for Foo<*> only
            // [Any].
            if (!argument.isStarProjection) {
                if (argument.projectionKind == KotlinVariance.OUT_VARIANCE) {
                    val inProjectionUpper = argument.getType().unwrap()
                    boundsAfterSubstitution.add(TypeApproximator.instance.prepareType(inProjectionUpper))
                }
            }

            // This mutates constructors that already sit inside newArguments, so the returned list
            // carries these supertypes.
            capturedType.constructor.initializeSupertypes(boundsAfterSubstitution)
        }
    }

    return newArguments
}

fun approximateCapturedType(type: KotlinType, status: CaptureStatus): KotlinType? {
    val newArguments = buildSubstitutedArguments(type, status) ?: return null
    return buildApproximatedType(type, newArguments)
}

private fun buildApproximatedType(type: RefinedKotlinType, newArguments: List<TypeProjection2>): KotlinType {
    return KotlinTypeFactory.simpleType(
        type.annotations,
        type.constructor,
        newArguments,
        type.isMarkedNullable
    )
}
