/*
 * An array annotation argument whose elements are each wrapped by create, with no name.
 */
package unnamed

class ValueList(name: Name?, private val values: Array<Any?>) : AnnotationArgument(name), ArrayAnnotationArgument {
    override val value: List<AnnotationArgument>
        get() = values.map { create(it!!, null) }
}
