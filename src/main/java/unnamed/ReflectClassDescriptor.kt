/*
 * An annotation argument that carries a Java class. Each read of classId wraps that class in a new
 * JavaType.
 */
package unnamed

internal class ReflectClassDescriptor(name: Name?, private val klass: Class<*>) :
    AnnotationArgument(name), ClassIdOwner {

    override val classId: JvmType2 get() = JavaType.create(klass)
}
