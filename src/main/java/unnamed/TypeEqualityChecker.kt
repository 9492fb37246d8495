/*
 * Decides structural equality of two types purely through TypeSystemContext operations.
 * equalsWithContext enters areEqualTypes, which compares two simple types directly or two flexible
 * types by both bounds, and areEqualSimpleTypes recurses back into areEqualTypes for each type
 * argument.
 */
package unnamed

object TypeEqualityChecker {

    private fun TypeSystemContext2.areEqualSimpleTypes(a: SimpleTypeMarker, b: SimpleTypeMarker): Boolean {
        // Cheap checks run first: a different argument count, nullability mark,
        // definitely-not-null form or constructor ends the comparison before any argument is
        // walked.
        if (argumentsCount(a) != argumentsCount(b) ||
            isMarkedNullable(a) != isMarkedNullable(b) ||
            (asDefinitelyNotNullType(a) == null) != (asDefinitelyNotNullType(b) == null) ||
            !areEqualTypeConstructors(typeConstructor(a), typeConstructor(b))
        ) return false

        if (identicalArguments(a, b)) return true

        val argCount = argumentsCount(a)
        if (argCount > 0) {
            for (index in 0 until argCount) {
                val aArg = getArgument(a, index)
                val bArg = getArgument(b, index)

                // Star projections match only each other and carry no type, so a pair of them is
                // skipped; otherwise variance and argument type must both match, so out T against
                // in T fails.
                if (isStarProjection(aArg) != isStarProjection(bArg)) return false
                if (isStarProjection(aArg)) continue

                if (getVariance(aArg) != getVariance(bArg)) return false
                if (!areEqualTypes(getType(aArg), getType(bArg))) return false
            }
        }

        return true
    }

    private fun TypeSystemContext2.areEqualTypes(a: KotlinTypeRef, b: KotlinTypeRef): Boolean {
        // Identical types are equal.
        if (a === b) return true

        val aSimpleType = asSimpleType(a)
        val bSimpleType = asSimpleType(b)

        return if (aSimpleType != null && bSimpleType != null) {
            areEqualSimpleTypes(aSimpleType, bSimpleType)
        } else {
            // A simple type against a flexible one, or any non-flexible pair here, returns false.
            val aFlexibleType = asFlexibleType(a) ?: return false
            val bFlexibleType = asFlexibleType(b) ?: return false

            areEqualSimpleTypes(lowerBound(aFlexibleType), lowerBound(bFlexibleType)) &&
                    areEqualSimpleTypes(upperBound(aFlexibleType), upperBound(bFlexibleType))
        }
    }

    /**
     * Determines whether the types [a] and [b] are structurally equal in the given type system [context].
     */
    fun equalsWithContext(context: TypeSystemContext2, a: KotlinTypeRef, b: KotlinTypeRef): Boolean =
        context.areEqualTypes(a, b)
}
