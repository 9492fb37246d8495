/*
 * Describes a reflected Java value parameter with an optional name and a vararg flag, delegating
 * annotation lookup to AnnotationArrays over the stored array.
 */
package unnamed

import java.lang.annotation.Annotation

class ReflectJavaValueParameter(override val type: JavaType, private val reflectAnnotations: Array<Annotation>, private val nameString: String?, private val vararg: Boolean) : AbstractJavaParameter(), ValueDescriptor {
    override fun findAnnotation(fqName: FqName): AnnotationDescriptor? {
        return AnnotationArrays.findAnnotation(reflectAnnotations, fqName)
    }

    override val annotations: List<AnnotationDescriptor>
        get() = AnnotationArrays.getAnnotations(reflectAnnotations)

    /**
     * A null nameString leaves the parameter unnamed.
     */
    override val name: Name?
        get() = if ((nameString != null))
            Name.identifier(nameString)
        else
            null

    override fun isVararg(): Boolean {
        return vararg
    }

    override fun declaresDefaultValue(): Boolean {
        return false
    }

    override fun toString(): String {
        // For example, a vararg parameter named xs prints the class name, then ": vararg xs: ",
        // then the type.
        return ReflectJavaValueParameter::class.java.name + ": " + (if ((isVararg())) "vararg " else "") + name + ": " + type
    }
}
