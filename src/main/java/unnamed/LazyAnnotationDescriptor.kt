/*
 * Annotation descriptor for the target name whose only value argument is built lazily from the
 * first argument.
 */
package unnamed

class LazyAnnotationDescriptor(
    annotation: TypeWithArguments,
    c: JavaResolverContext
) : JavaAnnotationDescriptor(
    c,
    annotation,
    FqNames.target
) {

    /**
     * A first argument that ConstantValueFactory can't turn into a constant yields an empty map,
     * never null.
     */
    override val allValueArguments by c.typeSystem.createLazyValue {
        ConstantValueFactory.createConstantValue(firstArgument)
            ?.let { value -> mapOf(JavaAnnotationDefaults.valueName to value) }
            ?: emptyMap()
    }
}
