/*
 * Stand-in for the restring library's value set contract (not served), as LocaleSet implements it
 * and forwards it to its store: insert, delete, find, list and clear.
 */
package unnamed

interface ValueSet<E> {
    fun insert(element: E)

    fun insertAll(elements: Collection<E>)

    fun delete(element: E)

    fun deleteAll()

    fun getAll(): Collection<E>

    fun find(key: E): E?
}
