/*
 * Keys a KotlinTypeRefiner holder and refines types in bulk.
 */
package unnamed

val refinerKey = ContextKey<ValueHolder<KotlinTypeRefiner>>("KotlinTypeRefiner")

fun KotlinTypeRefiner.refineTypes(types: Iterable<KotlinType>): List<KotlinType> =
    types.map { refineType(it) }
