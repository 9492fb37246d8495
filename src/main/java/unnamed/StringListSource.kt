/*
 * Supplies a NameProvider whose names list is always empty.
 */
package unnamed

class StringListSource : NameProvider {
    override fun getNames() = listOf<String>()
}
