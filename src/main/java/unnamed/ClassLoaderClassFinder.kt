/*
 * Looks up Kotlin class metadata by loading classes through the given ClassLoader, and serves
 * package data for built-ins packages as resource streams. Both class lookups reduce their input
 * to a Java class name and share findKotlinClass, so any class that can't be loaded, or that
 * KotlinBinaryClass.create rejects, comes back as null rather than as a not-found result.
 */
package unnamed

import java.io.InputStream

class ClassLoaderClassFinder(private val classLoader: ClassLoader) : ClassMapper {
    private val resourceLoader =  ResourceLoader()

    private fun findKotlinClass(className: String): ClassMapper.ClassLookupResult.Found? {
        val klass = classLoader.loadClassOrNull(className) ?: return null
        val header = KotlinBinaryClass.create(klass) ?: return null
        return ClassMapper.ClassLookupResult.Found(header)
    }

    override fun findClass(javaClass: ClassReference): ClassMapper.ClassLookupResult? {
        // A reference without an fqName ends the lookup with null before any class loading is
        // tried.
        val className = javaClass.fqName?.asString() ?: return null

        return findKotlinClass(className)
    }

    override fun findPackage(packageFqName: FqName): InputStream? {
        // Any package outside the built-ins package returns null without touching the resource
        // loader.
        if (!packageFqName.isSubpackageOf(StandardNames.BUILT_INS_PACKAGE_FQ_NAME)) return null
        val resourcePath = JvmPathMapper.getResourcePath(packageFqName)
        return resourceLoader.getResourceStream(resourcePath)
    }

    override fun findClassByClassId(classId: ClassId): ClassMapper.ClassLookupResult? {
        val className = toJavaClassName(classId)
        return findKotlinClass(className)
    }
}
