/*
 * Collection helpers: an add that skips null, compact read-only lists, element-to-index maps, and
 * hash containers presized for an expected count.
 */
package unnamed

fun <T : Any> MutableCollection<in T>.addIfNotNull(element: T?) {
    element?.let { add(it) }
}

// Room for [capacity] elements at the default load factor, at least 3
private fun initialCapacity(capacity: Int) = when {
    // 12 gives 12 + 4 + 1 = 17, and 17 × 0.75 ≥ 12; zero or negative sizes give 3.
    capacity < 3 -> 3
    else -> capacity + capacity / 3 + 1
}

/**
 * Sizes 0 and 1 give new immutable lists; larger sizes return the trimmed receiver itself, so
 * later changes to it stay visible.
 */
fun <T> ArrayList<T>.toReadOnlyList(): List<T> {
    return when (size) {
        0 -> emptyList()
        1 -> listOf(single())
        else -> apply { trimToSize() }
    }
}

public fun <K> Iterable<K>.mapToIndex(): Map<K, Int> {
    val map = LinkedHashMap<K, Int>()
    var index = 0
    for (element in this) {
        // A repeated element keeps its first position but takes its last index: [a, b, a] gives
        // {a=2, b=1}.
        map[element] = index
        index++
    }
    return map
}

public fun <K, V> newHashMap(expectedSize: Int): HashMap<K, V> =
    HashMap(initialCapacity(expectedSize))

public fun <E> newHashSet(expectedSize: Int): HashSet<E> =
    HashSet(initialCapacity(expectedSize))

public fun <E> newLinkedHashSet(expectedSize: Int): LinkedHashSet<E> =
    LinkedHashSet(initialCapacity(expectedSize))
