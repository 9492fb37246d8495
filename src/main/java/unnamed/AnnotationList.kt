/*
 * A read-only Annotations view over a fixed list. Emptiness, iteration and toString all come
 * straight from that list.
 */
package unnamed

internal class AnnotationList(private val annotations: List<AnnotationDescriptor>) : Annotations {
    override fun isEmpty(): Boolean = annotations.isEmpty()

    override fun iterator(): Iterator<AnnotationDescriptor> = annotations.iterator()

    override fun toString(): String = annotations.toString()
}
