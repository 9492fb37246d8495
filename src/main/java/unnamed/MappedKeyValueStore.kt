/*
 * Adapts a String-keyed MutableMapExtras to the DelegatingMap contract by forwarding every call
 * unchanged to the wrapped store. The adapter keeps no state of its own.
 */
package unnamed

internal class MappedKeyValueStore<T>(private val keyValueStore: MutableMapExtras<String, T>) : DelegatingMap<String, T> {
    override fun write(key: String, value: T) {
        keyValueStore.write(key, value)
    }

    /**
     * Behaviour on a missing key is whatever the wrapped store's read does.
     */
    override fun read(key: String): T = keyValueStore.read(key)

    override fun writeAll(from: Map<out String, T>) {
        keyValueStore.writeAll(from)
    }

    override fun readAll(): Map<out String, T> = keyValueStore.readAll()

    override fun deleteAll() {
        keyValueStore.deleteAll()
    }

    override fun removeKey(key: String) {
        keyValueStore.removeKey(key)
    }
}
