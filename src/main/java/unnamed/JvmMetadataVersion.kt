/*
 * A metadata version checked against CURRENT_VERSION, 1.4.2. The strict flag switches between the
 * library's own compatibility check and a looser rule based on major and minor numbers.
 */
package unnamed

class JvmMetadataVersion(versionArray: IntArray, strict: Boolean) :
    Version2(
        *versionArray.copyOf()
    ) {
    private val strict: Boolean

    constructor(vararg numbers: Int) : this(
        numbers,
        false
    )

    init {
        this.strict = strict
    }

    val isCompatible: Boolean
        get() {
            // Version 1.0 is treated as incompatible in both modes.
            if (major == 1 && minor == 0) return false
            // In loose mode the major must match and the minor may be at most one ahead. For
            // example, 1.5.0 passes and 1.6.0 fails.
            return if (strict) {
                isCompatibleWith(CURRENT_VERSION)
            } else major == CURRENT_VERSION.major &&
                minor <= CURRENT_VERSION.minor + 1
        }

    public companion object {
        @JvmField
        val CURRENT_VERSION: JvmMetadataVersion = JvmMetadataVersion(1, 4, 2)

        // Instance without version numbers; the result is not kept
        init {
            JvmMetadataVersion()
        }
    }
}
