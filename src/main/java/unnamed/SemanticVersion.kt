/*
 * A Version with a CURRENT constant of 1.0.3 and an EMPTY one with no numbers.
 */
package unnamed

class SemanticVersion(vararg numbers: Int) : Version(*numbers){
    companion object {
        @JvmField
        val CURRENT = SemanticVersion(1, 0, 3)

        @JvmField
        val EMPTY = SemanticVersion()
    }
}
