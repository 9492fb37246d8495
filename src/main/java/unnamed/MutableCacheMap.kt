/*
 * A mutable map that also offers a find lookup by key, which can return null.
 */
package unnamed

interface MutableCacheMap<K, V> : MutableMap<K, V>, KotlinMarker2 {
    fun find(key: K) : V?
}
