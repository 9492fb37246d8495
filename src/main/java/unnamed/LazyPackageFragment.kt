/*
 * Base for package fragments whose declaration scope and lookup recording come from subclasses.
 * Name membership is answered from the member scope alone.
 */
package unnamed

/**
 * Ленивые фрагменты.
 */
abstract class LazyPackageFragment(
    fqName: FqName,
    private val storageManager: StorageManager,
    module: Declaration
) : PackageFragment(module, fqName) {

    abstract fun getDeclarationScope(): ClassResolverBase

    abstract fun recordLookup(lookup: LookupLocation)

    /**
     * Any member scope other than a lazy package member scope gives false.
     */
    open fun containsDeclaredName(name: Name): Boolean {
        val memberScope = this.memberScope
        return memberScope is LazyPackageMemberScope && memberScope.declaredNames.contains(name)
    }
}
