/*
 * Holds a version as major, minor, patch and extra numbers, with missing components stored as -1.
 * It supports ordering checks on the first three components, equality that also includes the extra
 * numbers, and a compatibility rule that is stricter for major version 0.
 */
package unnamed

abstract class Version2(vararg val numbers: Int) {

    val major: Int = if (numbers.size > 0) numbers[0] else -1
    val minor: Int = if (numbers.size > 1) numbers[1] else -1
    private val patch: Int = if (numbers.size > 2) numbers[2] else -1
    /**
     * Numbers after the third are copied into their own list, so equals and hashCode can take them
     * into account.
     */
    private val extras: List<Int> =
        if (numbers.size > 3) numbers.asList().subList(3, numbers.size).toList() else emptyList()

    fun isAtLeast(version: Version2): Boolean = isAtLeast(version.major, version.minor, version.patch)
    /**
     * Compares component by component and returns at the first difference; for example, 1.4.0 is
     * at most 1.5.0 because minor 4 is less than 5.
     */
    fun isAtMost(major: Int, minor: Int, patch: Int): Boolean {
        if (this.major > major)
            return false
        if (this.major < major)
            return true
        if (this.minor > minor)
            return false
        if (this.minor < minor)
            return true
        return this.patch <= patch
    }

    override fun equals(other: Any?): Boolean {
        return when {
            other == null ->
                false
            javaClass != other.javaClass ->
                false
            else -> {
                other as Version2
                this.major == other.major && this.minor == other.minor && this.patch == other.patch && this.extras == other.extras
            }
        }
    }

    fun isAtLeast(major: Int, minor: Int, patch: Int): Boolean {
        if (this.major > major)
            return true
        if (this.major < major)
            return false
        if (this.minor > minor)
            return true
        if (this.minor < minor)
            return false
        return this.patch >= patch
    }

    /**
     * With major 0, only the same minor counts as compatible, so 0.3 fits 0.3 but not 0.4;
     * otherwise the major versions must match and ourVersion's minor may be higher, so 1.2 fits
     * 1.5.
     */
    protected fun isCompatibleWith(ourVersion: Version2): Boolean =
        if (major == 0) ourVersion.major == 0 && minor == ourVersion.minor
        else major == ourVersion.major && minor <= ourVersion.minor

    override fun hashCode(): Int {
        var result = major
        result += 31 * result + minor
        result += 31 * result + patch
        result += 31 * result + extras.hashCode()
        return result
    }

    override fun toString(): String {
        val numbers = ArrayList<Int>()
        for (n in this.numbers) {
            // Output stops at the first -1, so the numbers (1, -1, 3) print as "1", and an empty
            // list prints as "unknown".
            if (n == -1) break
            numbers += n
        }
        return if (numbers.isEmpty()) "unknown"
        else numbers.joinToString(".")
    }
}
