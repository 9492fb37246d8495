/*
 * Annotation argument that holds one literal value and returns it unchanged from getValue.
 */
package unnamed

class ValueConstant(
        name: Name?,
        value: Any
) : AnnotationArgument(name), LiteralAnnotationArgument {
    private val constantValue: Any = value

    override fun getValue(): Any {
        return constantValue
    }
}
