/*
 * Implements ValueSet for locales by passing each call unchanged to the wrapped store, so storage,
 * lookup and duplicate handling all belong to the store.
 */
package unnamed

import java.util.Locale

/**
 * A [ValueSet] of locales whose storage operations go to [store].
 */
internal class LocaleSet(private val store: ValueSet<Locale>) : ValueSet<Locale> {

    override fun insert(element: Locale) {
        store.insert(element)
    }

    override fun deleteAll() {
        store.deleteAll()
    }

    override fun getAll(): Collection<Locale> = store.getAll()

    override fun insertAll(elements: Collection<Locale>) {
        store.insertAll(elements)
    }

    override fun delete(element: Locale) {
        store.delete(element)
    }

    override fun find(key: Locale): Locale? = store.find(key)
}
