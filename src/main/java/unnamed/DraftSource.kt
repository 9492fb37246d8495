/*
 * Declares two entry lists and two mappings that turn source items into mapped items, or into
 * keyed items for a given key.
 */
package unnamed

interface DraftSource {

    val primaryEntries: List<PrimaryEntry>
    val secondaryEntries: List<SecondaryEntry>
    fun mapItems(items: Collection<SourceItem>): List<MappedItem>
    fun mapItemsByKey(key: String, items: Collection<SourceItem>): List<KeyedItem>
}
