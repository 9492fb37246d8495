/*
 * Unions every scope's function names into one set; an empty iterable gives an empty set.
 */
package unnamed

fun Iterable<EffectScope>.mergeSets(): Set<Name>? {
    val acc = HashSet<Name>()
    for (scope in this) {
        // Any scope without names makes the whole result unknown
        val names = scope.functionNames ?: return null
        acc.addAll(names)
    }
    return acc
}
