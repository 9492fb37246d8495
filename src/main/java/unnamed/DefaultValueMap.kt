/*
 * A mutable map that also works as a property delegate. It fills in missing keys from a default
 * function and notifies subclasses through hooks after each change. All data lives in a private
 * backing map. put, putAll, remove and clear update that map first and then call the matching
 * hook, and get stores defaults through put, so onPut fires for them as well.
 */
package unnamed

internal abstract class DefaultValueMap<K, V>(map: Map<K, V>?, private val defaultValue: (f: K) -> V?) :
    MutableMap<K, V>, PropertyBinding<Any?, Map<K, V>>, KMappedMarker {
    /**
     * The initial entries are copied straight into the backing map, so no hook fires for them
     * during construction.
     */
    private val backingMap = mutableMapOf<K, V>().apply {
        map?.let { putAll(map) }
    }

    override val size: Int get() = backingMap.size

    override fun isEmpty(): Boolean = backingMap.isEmpty()

    override fun containsKey(key: K): Boolean = backingMap.containsKey(key)

    override fun containsValue(value: V): Boolean = backingMap.containsValue(value)

    /**
     * These are the backing map's own live views, so changes made through them do not call any
     * hook.
     */
    override val entries: MutableSet<MutableMap.MutableEntry<K, V>> get() = backingMap.entries

    override val keys: MutableSet<K> get() = backingMap.keys

    override val values: MutableCollection<V> get() = backingMap.values

    override fun clear() {
        backingMap.clear()
        onCleared()
    }

    override fun put(key: K, value: V): V? {
        // Returns the previous value, or null, after onPut has run.
        return backingMap.put(key, value).also {
            onPut(key, value)
        }
    }

    override fun putAll(from: Map<out K, V>) {
        backingMap.putAll(from)
        onPutAll(from)
    }

    override fun remove(key: K): V? {
        return backingMap.remove(key).also {
            onRemove(key)
        }
    }

    // Missing keys get the default value, which is stored when it is not null.
    override fun get(key: K): V? {
        // A key stored with a null value counts as missing here, so defaultValue runs again. For
        // example, if key k is absent and defaultValue returns "x", put stores it, onPut(k, "x")
        // fires and "x" is returned. A later get then finds it directly, but a null default is
        // stored nowhere and is recomputed on every call.
        return backingMap[key] ?: run {
            val d = defaultValue(key)

            if (d != null) {
                put(key, d)
                d
            } else null
        }
    }

    open fun provideDelegate(thisRef: Any?, property: PropertyRef<*>): Map<K, V> {
        return this
    }

    /**
     * Assigning the property merges the given map into this one, and existing keys that are not in
     * value are kept.
     */
    override fun setValue(thisRef: Any?, property: PropertyRef<*>, value: Map<K, V>) {
        putAll(value)
    }

    /**
     * Reading the property calls provideDelegate, which subclasses may override, and always
     * returns this same map.
     */
    override fun readValue(thisRef: Any?, property: PropertyRef<*>): Map<K, V> {
        provideDelegate(thisRef, property)
        return this
    }

    protected abstract fun onRemove(key: K)

    protected abstract fun onPutAll(from: Map<out K, V>)

    protected abstract fun onPut(key: K, value: V)

    protected abstract fun onCleared()
}
