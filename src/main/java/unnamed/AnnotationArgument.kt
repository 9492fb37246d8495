/*
 * Wraps a raw annotation argument value in an AnnotationArgument subtype chosen by its runtime
 * kind.
 */
package unnamed

abstract class AnnotationArgument(override val name: Name?) : Component {
    companion object {
        fun create(value: Any, argumentName: Name?): AnnotationArgument {
            // The checks run in order: enum, annotation, array, then Class. Any other value, such
            // as a number or a string, becomes a ValueConstant.
            return when {
                ClassIdMapper.isEnumClass(value.javaClass) -> EnumValue(
                    argumentName,
                    value as Enum<*>
                )
                value is Annotation -> AnnotationValue(argumentName, value)
                value is Array<*> -> ValueList(argumentName, value)
                value is Class<*> -> ReflectClassDescriptor(argumentName, value)
                else -> ValueConstant(argumentName, value)
            }
        }
    }
}
