/*
 * Wraps another KotlinType and forwards to it, producing a new type only when nullability or
 * annotations actually change.
 */
package unnamed

abstract class DelegatingKotlinType2
    (
    private val delegate:
    KotlinType
) : DelegatingKotlinType() {
    override fun withNullability(nullable: Boolean): KotlinType {
        // When nullability already matches, this instance is returned and no object is allocated.
        if (nullable == isMarkedNullable) {
            return this
        }

        // Otherwise nullability is changed on the delegate, and this type's annotations are
        // reapplied so they are not dropped.
        return getDelegate()
            .withNullability(nullable)
            .withAnnotations(annotations)
    }

    override fun withAnnotations(newAnnotations: Annotations): KotlinType {
        return copyWithAnnotations(newAnnotations)
    }


    override fun getDelegate() = delegate

    override fun copyWithAnnotations(newAnnotations: Annotations): DelegatingKotlinType2 {
        // Identity rather than equality decides the branch: only the very same annotations object
        // returns this, and any other instance wraps this type in AnnotatedDelegatingType.
        return if (newAnnotations !== annotations) {
            AnnotatedDelegatingType(this, newAnnotations)
        } else (
                this
                )
    }
}
