/*
 * Looks up an InterestsResult by string key and may throw ItemLookupException.
 */
package unnamed

interface ItemLookup {
    @Throws(ItemLookupException::class)
    fun lookup(key: String): InterestsResult
}
