/*
 * Stand-in for the restring library's set store contract (not served), as
 * SharedPreferencesSetStorage implements it: find an element, add, remove, list and clear.
 */
package unnamed

interface SetStorage<E> {
    fun find(o: E): E?

    fun add(o: E)

    fun addAll(elements: Collection<E>)

    fun remove(o: E)

    fun getAll(): Collection<E>

    fun deleteAll()
}
