/*
 * Creates Annotations for a Java owner as JavaAnnotations bound to this context.
 */
package unnamed

fun JavaResolverContext.Annotations(annotationsOwner: JavaAnnotationOwner): Annotations =
    JavaAnnotations(this, annotationsOwner)
