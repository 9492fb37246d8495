/*
 * Wraps a delegate type and overrides only its annotations. Replacing the delegate rewraps the new
 * delegate with the same annotations.
 */
package unnamed

/** Delegating type that carries its own annotations. */
class AnnotatedDelegatingType(
        delegate: KotlinType,
        override val annotations: Annotations
) : DelegatingKotlinType2(delegate) {
    override fun replaceDelegate(delegate: KotlinType) = AnnotatedDelegatingType(delegate, annotations)
}
