/*
 * Answers findAnnotation with the shared MatchedAnnotation.INSTANCE only when the name equals
 * fqNameToMatch, and with null for any other name.
 */
package unnamed

/**
 * [Annotations] that only report a match for the provided [FqName];
 * iterating over them yields nothing.
 */
private class SingleFqNameAnnotations(
    private val fqNameToMatch: FqName
) : Annotations {

    override fun findAnnotation(fqName: FqName): AnnotationDescriptor? = when (fqName) {
        fqNameToMatch -> MatchedAnnotation.INSTANCE
        else -> null
    }

    override fun isEmpty(): Boolean = false

    override fun iterator(): Iterator<AnnotationDescriptor> = emptyList<AnnotationDescriptor>().iterator()
}
