/*
 * A live view of a BackingMap's values: size, contains, iteration, removal and clear all go
 * straight to the map, so changes show in both directions. Adding throws because a value has no
 * key. Bulk removal checks that the map is mutable first, then uses the inherited loop over
 * iterator.
 */
package unnamed

internal class MapValuesCollection<V : Any>(
    private val backing: BackingMap<*, V>,
) : AbstractMutableCollection<V>() {

    override val size: Int
        get() = backing.size

    override fun add(element: V) = throw UnsupportedOperationException()

    override fun addAll(elements: Collection<V>) = throw UnsupportedOperationException()

    override fun clear() =
        backing.clear()

    override fun contains(element: V) =
        backing.containsValue(element)

    override fun isEmpty() =
        backing.isEmpty()

    override fun iterator(): MutableIterator<V> =
        backing.valueIterator()

    override fun remove(element: V) =
        backing.removeValue(element)

    /**
     * checkMutable runs before any iteration, so the check applies even when elements is empty.
     */
    override fun removeAll(elements: Collection<V>): Boolean {
        backing.checkMutable()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<V>): Boolean {
        backing.checkMutable()
        return super.retainAll(elements)
    }
}
