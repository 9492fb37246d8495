/*
 * Exposes map helpers as JVM static methods so Java callers can call them without the object
 * instance. Each method forwards its arguments unchanged to PlatformMapFunctions,
 * CommonMapFunctions or MapConversionFunctions and returns that result.
 */
package unnamed

import java.util.SortedMap

object MapFunctions : MapConversionFunctions() {

    @JvmStatic
    fun <K, V> buildMap(map: Map<K, V>): Map<K, V> = PlatformMapFunctions.buildMap(map)

    @JvmStatic
    fun <K, V> createMap(): Map<K, V> = PlatformMapFunctions.createMap()

    @JvmStatic
    fun mapCapacity(expectedSize: Int): Int = PlatformMapFunctions.mapCapacity(expectedSize)

    /**
     * Single-pair overload that goes to the platform implementation, while the vararg mapOf below
     * goes to the common one.
     */
    @JvmStatic
    fun <K, V> mapOf(pair: Pair<K, V>): Map<K, V> = PlatformMapFunctions.mapOf(pair)

    @JvmStatic
    fun <K : Comparable<K>, V> sortedMapOf(vararg pairs: Pair<K, V>): SortedMap<K, V> =
        PlatformMapFunctions.sortedMapOf(*pairs)

    /**
     * Orders keys by their natural Comparable order.
     */
    @JvmStatic
    fun <K : Comparable<K>, V> toSortedMap(map: Map<out K, V>): SortedMap<K, V> =
        PlatformMapFunctions.toSortedMap(map)

    /**
     * Orders keys by the given comparator instead of natural order.
     */
    @JvmStatic
    fun <K, V> toSortedMap(map: Map<out K, V>, comparator: Comparator<in K>): SortedMap<K, V> =
        PlatformMapFunctions.toSortedMap(map, comparator)

    @JvmStatic
    fun <K, V> emptyMap(): Map<K, V> = CommonMapFunctions.emptyMap()

    @JvmStatic
    fun <K, V> getValue(map: Map<K, V>, key: K): V = CommonMapFunctions.getValue(map, key)

    @JvmStatic
    fun <K, V> hashMapOf(vararg pairs: Pair<K, V>): HashMap<K, V> = CommonMapFunctions.hashMapOf(*pairs)

    @JvmStatic
    fun <K, V> mapOf(vararg pairs: Pair<K, V>): Map<K, V> = CommonMapFunctions.mapOf(*pairs)

    @JvmStatic
    fun <K, V> plus(map: Map<out K, V>, other: Map<out K, V>): Map<K, V> = CommonMapFunctions.plus(map, other)

    /**
     * Builds a map from pairs. Overload resolution picks this or the Map overload below by
     * argument type.
     */
    @JvmStatic
    fun <K, V> toMap(pairs: Iterable<Pair<K, V>>): Map<K, V> = CommonMapFunctions.toMap(pairs)

    @JvmStatic
    fun <K, V> toMutableMap(map: Map<out K, V>): MutableMap<K, V> = CommonMapFunctions.toMutableMap(map)

    @JvmStatic
    fun <K, V> toMap(map: Map<out K, V>): Map<K, V> = CommonMapFunctions.toMap(map)

    /**
     * Goes back from a map to a list of key-value pairs.
     */
    @JvmStatic
    fun <K, V> toList(map: Map<out K, V>): List<Pair<K, V>> = MapConversionFunctions.toList(map)
}
