/*
 * Maps the MutableMap API onto the read, write, removeKey, readAll, writeAll and deleteAll operations,
 * so the store can also act as a read-only property delegate. keys, values and entries come from a
 * fresh toMutableMap copy of readAll, so editing them never changes the store.
 */
package unnamed

import kotlin.reflect.KProperty

interface DelegatingMap<K, V> : MutableMap<K, V>, MutableMapExtras<K, V> {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Map<K, V> = this

    override val size: Int get() = readAll().size

    override val keys: MutableSet<K> get() = readAll().toMutableMap().keys

    override val values: MutableCollection<V> get() = readAll().toMutableMap().values

    override val entries: MutableSet<MutableMap.MutableEntry<K, V>> get() = readAll().toMutableMap().entries

    override fun clear() = deleteAll()

    override fun isEmpty(): Boolean = readAll().isEmpty()

    override fun containsKey(key: K): Boolean = readAll().containsKey(key)

    override fun containsValue(value: V): Boolean = readAll().containsValue(value)

    override fun get(key: K): V? = read(key)

    override fun put(key: K, value: V): V? {
        // Reads before writing so the return value matches MutableMap: the previous value, or
        // null.
        return read(key).also { write(key, value) }
    }

    override fun remove(key: K): V? {
        return read(key).also { removeKey(key) }
    }

    override fun putAll(from: Map<out K, V>) {
        writeAll(from)
    }
}
