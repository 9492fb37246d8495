/*
 * Stand-in for the restring library's key-value store contract (not served), as
 * MappedKeyValueStore implements it and DelegatingMap builds its map view on it: read and write one
 * entry or all of them, remove one key, clear.
 */
package unnamed

interface MutableMapExtras<K, V> {
    fun read(key: K): V

    fun write(key: K, value: V)

    fun readAll(): Map<out K, V>

    fun writeAll(from: Map<out K, V>)

    fun removeKey(key: K)

    fun deleteAll()
}
