/*
 * Looks up a class by searching the fragments of its package, skipping any that are not
 * LazyPackageFragment.
 */
package unnamed

public class ClassResolver2(
    private val packageFragmentProvider: PackageFragmentProvider
): ClassResolverBase {

    override fun findClass(
        classId: ClassId
    ): ClassData? {
        val fqName = classId.packageFqName
        for (packageFragment in

            PackageFragmentUtils.getPackageFragments(
                packageFragmentProvider, fqName
            )
        ) {
            if (packageFragment !is LazyPackageFragment)

                continue

            // First non-null scope lookup wins; null only after every fragment fails.
            return packageFragment.declarationScope.findClass(classId)
                ?: continue
        }
        return null
    }
}
