/*
 * A visibility combining protected and package access. It has its own place in the visibility
 * ordering and maps to plain protected for descriptors.
 */
package unnamed

object ProtectedAndPackageVisibility : Visibility("protected_and_package", true) {
    /**
     * An equal visibility gives 0 and Internal gives null. Private
     * visibilities rank below this one (1), and everything else ranks above it (-1).
     */
    override fun compareVisibility(visibility: Visibility): Int? {
        return when {
            this == visibility -> 0

            visibility == Visibilities.Internal -> null

            else -> if (Visibilities.isPrivate(visibility)) {
                1
            } else {
                -1
            }
        }
    }

    override fun getDisplayName() = "protected/*protected and package*/"

    override fun normalize(): Visibility = Visibilities.Protected
}
