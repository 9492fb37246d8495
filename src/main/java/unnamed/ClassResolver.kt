/*
 * Resolves a class reference to a descriptor. Source classes with a name go to the resolver cache,
 * and top-level classes are looked up in their parent package's fragment. Nested classes are
 * resolved recursively through the outer class's member scope.
 */
package unnamed

class ClassResolver(val packageFragmentProvider: PackageFragmentProvider, private val javaResolverCache: JavaResolverCache) {

    fun resolveClass(javaClass: ClassReference): ClassDescriptor? {
        val fqName = javaClass.fqName
        if (fqName != null && javaClass.sourceKind == SourceKind.SOURCE) {
            return javaResolverCache.resolve(fqName)
        }

        val outerClass = javaClass.outerClass

        if (outerClass == null) {
            if (fqName == null) return null
            // Only the first fragment for the package is consulted, and an empty list gives null.
            val packageView = packageFragmentProvider.getPackageFragments(fqName.parent()).firstOrNull() ?: return null
            return packageView.getClassDescriptor(javaClass)
        }
        // Recursion stops at a top-level class. A failure at any outer level makes the result
        // null, as does a classifier that is not a ClassDescriptor.
        val parentClassifier = resolveClass(outerClass)
        val descriptor = parentClassifier?.memberScope?.getContributedClassifier(javaClass.name, LookupLocation.FROM_JAVA_LOADER)
        return descriptor as? ClassDescriptor
    }
}
