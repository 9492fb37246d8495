/*
 * Maps a package name to its part names; EmptyPackagePartProvider always returns an empty list.
 */
package unnamed

interface PackagePartProvider {
    fun getPackageParts(packageFqName: String): List<String>

    object EmptyPackagePartProvider : PackagePartProvider {
        override fun getPackageParts(packageFqName: String): List<String> {
            return emptyList()
        }
    }
}
