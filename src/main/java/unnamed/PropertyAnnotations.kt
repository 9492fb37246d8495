/*
 * Pairs an inherited annotation set with the member passed in as correspondingProperty.
 */
package unnamed

internal class PropertyAnnotations(
    annotations: Annotations,
    private val correspondingProperty: MemberDescriptor
) : AnnotatedBase(annotations), AnnotationHolder
