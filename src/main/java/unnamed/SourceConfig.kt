/*
 * Bundles two optional qualifiers with two flags; default leaves every field null or false.
 */
package unnamed

class SourceConfig(
    val first: NullabilityQualifier?,
    val second: QualifierTarget?,
    val flagOne: Boolean,
    val flagTwo: Boolean = false
) {
    companion object {
        val default = SourceConfig(null, null, false, false)
    }
}
