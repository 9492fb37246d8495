/*
 * Supplies a list of names as plain strings.
 */
package unnamed

interface NameProvider {
    fun getNames(): List<String>
}
