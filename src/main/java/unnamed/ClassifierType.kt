/*
 * Holds a classifier descriptor with its type-argument projections, plus an optional outer
 * ClassifierType, so nested types form a chain ending in null.
 */
package unnamed

class ClassifierType(
    val classifierDescriptor: ClassifierDescriptor2,
    val arguments: List<TypeProjection2>,
    val outerType: ClassifierType?,
)
