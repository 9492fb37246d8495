/*
 * Builds the intersection of a list of types and fails on an empty list. A dynamic type is
 * returned at once, and any error type gives an error type. Without flexible types the result is
 * the plain intersection. Otherwise it is a flexible type whose bounds intersect the lower and
 * upper bounds, e.g. String! and Int give lower String & Int, upper String? & Int.
 */
package unnamed

fun intersectTypes(types: List<KotlinType>): KotlinType {
    return when (types.size) {
        0 -> error("Expected some types")
        1 -> types.single()
        else -> {
            var hasErrorType = false
            var hasFlexibleTypes = false
            // Flexible types contribute their lower bound to the intersection
            val lowerBounds = types.map { type ->
                hasErrorType = hasErrorType || type.isErrorType()
                when (type) {
                    is SimpleKotlinType -> type
                    is FlexibleType -> {
                        // Because map is inline, this return leaves intersectTypes itself with the
                        // dynamic type, skipping the remaining types.
                        if (type.isDynamic()) return type
                        hasFlexibleTypes = true
                        type.lowerBound
                    }
                }
            }
            if (hasErrorType) return ErrorUtils.createErrorType("Intersection of error types: $types")

            if (!hasFlexibleTypes) return TypeIntersector.intersect(lowerBounds)

            val upperBounds = types.map { it.upperBoundIfFlexible() }
            KotlinTypeFactory.flexibleType(
                TypeIntersector.intersect(lowerBounds),
                TypeIntersector.intersect(upperBounds),
            )
        }
    }
}
