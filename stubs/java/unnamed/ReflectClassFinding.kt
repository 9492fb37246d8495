/*
 * Stand-in for the class-finding internals of Kotlin reflection (internal to kotlin-reflect) that the
 * library pieces in `unnamed` name: the finder contract with its lookup result, a loaded Kotlin class
 * read through its kotlin.Metadata annotation, the built-ins package and the resource path of a package's
 * serialized built-ins (the `.kotlin_builtins` files of kotlin-stdlib).
 */
package unnamed

import java.io.InputStream

/** Finds Kotlin classes and the serialized built-ins of packages. */
interface ClassMapper {
    fun findClass(javaClass: ClassReference): ClassLookupResult?

    fun findClassByClassId(classId: ClassId): ClassLookupResult?

    fun findPackage(packageFqName: FqName): InputStream?

    sealed class ClassLookupResult {
        /** The Kotlin class the lookup found. */
        abstract fun session(): KotlinBinaryClass?

        class Found(val kotlinClass: KotlinBinaryClass) : ClassLookupResult() {
            override fun session(): KotlinBinaryClass = kotlinClass
        }
    }
}

/** A loaded class written in Kotlin, with the metadata its compiler stored on it. */
class KotlinBinaryClass private constructor(val klass: Class<*>, val metadata: Metadata) {
    override fun toString(): String = KotlinBinaryClass::class.java.name + ": " + klass.name

    companion object {
        /** Null when the class carries no kotlin.Metadata, so it is not a Kotlin class. */
        fun create(klass: Class<*>): KotlinBinaryClass? =
            klass.getAnnotation(Metadata::class.java)?.let { KotlinBinaryClass(klass, it) }
    }
}

object StandardNames {
    @JvmField
    val BUILT_INS_PACKAGE_FQ_NAME = FqName("kotlin")
}

object JvmPathMapper {
    /** `kotlin.collections` gives `kotlin/collections/collections.kotlin_builtins`. */
    fun getResourcePath(packageFqName: FqName): String {
        val path = packageFqName.asString().replace('.', '/')
        val shortName = if (packageFqName.isRoot) "default-package" else path.substringAfterLast('/')
        return (if (packageFqName.isRoot) "" else "$path/") + shortName + ".kotlin_builtins"
    }
}

/** The binary name a class loader knows a class by: nested classes joined with '$'. */
fun toJavaClassName(classId: ClassId): String {
    val className = classId.relativeClassName.asString().replace('.', '$')
    return if (classId.packageFqName.isRoot) className else classId.packageFqName.asString() + "." + className
}
