/*
 * Stand-in for the small stdlib internals that the library pieces in `unnamed` build on (kotlin-stdlib
 * keeps them internal): the state of a buffered iterator, the collections facade base, a Lock wrapper,
 * the map-function facades and the backing store of a map builder.
 */
package unnamed

import java.util.SortedMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.Lock

/** State of an iterator that computes one element ahead. */
enum class BackingEnum { Ready, NotReady, Done, Failed }

open class CollectionsFacadeBase

/** A Lock that hands every call to [lock]; subclasses change how it is taken. */
open class LockWrapper(protected val lock: Lock) : Lock {
    override fun lock() = lock.lock()
    override fun lockInterruptibly() = lock.lockInterruptibly()
    override fun tryLock(): Boolean = lock.tryLock()
    override fun tryLock(time: Long, unit: TimeUnit): Boolean = lock.tryLock(time, unit)
    override fun unlock() = lock.unlock()
    override fun newCondition(): Condition = lock.newCondition()
}

/** JVM map functions, handed to the stdlib. */
object PlatformMapFunctions {
    fun <K, V> buildMap(map: Map<K, V>): Map<K, V> = buildMap { putAll(map) }
    fun <K, V> createMap(): Map<K, V> = LinkedHashMap()
    /** Room for [expectedSize] entries at the default load factor. */
    fun mapCapacity(expectedSize: Int): Int = when {
        expectedSize < 0 -> expectedSize
        expectedSize < 3 -> expectedSize + 1
        expectedSize < (1 shl 30) -> ((expectedSize / 0.75F) + 1.0F).toInt()
        else -> Int.MAX_VALUE
    }
    fun <K, V> mapOf(pair: Pair<K, V>): Map<K, V> = java.util.Collections.singletonMap(pair.first, pair.second)
    fun <K : Comparable<K>, V> sortedMapOf(vararg pairs: Pair<K, V>): SortedMap<K, V> = kotlin.collections.sortedMapOf(*pairs)
    fun <K : Comparable<K>, V> toSortedMap(map: Map<out K, V>): SortedMap<K, V> = map.toSortedMap()
    fun <K, V> toSortedMap(map: Map<out K, V>, comparator: Comparator<in K>): SortedMap<K, V> = map.toSortedMap(comparator)
}

/** Map functions common to all platforms, handed to the stdlib. */
object CommonMapFunctions {
    fun <K, V> emptyMap(): Map<K, V> = kotlin.collections.emptyMap()
    fun <K, V> getValue(map: Map<K, V>, key: K): V = map.getValue(key)
    fun <K, V> hashMapOf(vararg pairs: Pair<K, V>): HashMap<K, V> = kotlin.collections.hashMapOf(*pairs)
    fun <K, V> mapOf(vararg pairs: Pair<K, V>): Map<K, V> = kotlin.collections.mapOf(*pairs)
    fun <K, V> plus(map: Map<out K, V>, other: Map<out K, V>): Map<K, V> = map + other
    fun <K, V> toMap(pairs: Iterable<Pair<K, V>>): Map<K, V> = pairs.toMap()
    fun <K, V> toMutableMap(map: Map<out K, V>): MutableMap<K, V> = map.toMutableMap()
    fun <K, V> toMap(map: Map<out K, V>): Map<K, V> = map.toMap()
}

/** Conversions from a map back to its entries. */
open class MapConversionFunctions {
    companion object {
        fun <K, V> toList(map: Map<out K, V>): List<Pair<K, V>> = map.toList()
    }
}

/** The store behind a map builder: mutable until [build], read-only after. */
class BackingMap<K, V : Any> {
    private val map = LinkedHashMap<K, V>()
    private var readOnly = false

    val size: Int get() = map.size

    fun isEmpty(): Boolean = map.isEmpty()

    fun put(key: K, value: V): V? {
        checkMutable()
        return map.put(key, value)
    }

    fun containsValue(value: V): Boolean = map.containsValue(value)

    fun clear() {
        checkMutable()
        map.clear()
    }

    fun valueIterator(): MutableIterator<V> {
        val it = map.values.iterator()
        return object : MutableIterator<V> {
            override fun hasNext() = it.hasNext()
            override fun next() = it.next()
            override fun remove() {
                checkMutable()
                it.remove()
            }
        }
    }

    /** Removes the first entry holding [value]. */
    fun removeValue(value: V): Boolean {
        checkMutable()
        return map.values.remove(value)
    }

    fun checkMutable() {
        if (readOnly) throw UnsupportedOperationException()
    }

    fun build(): Map<K, V> {
        checkMutable()
        readOnly = true
        return java.util.Collections.unmodifiableMap(map)
    }
}
