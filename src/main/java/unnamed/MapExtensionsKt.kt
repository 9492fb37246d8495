/*
 * Copies a map's entries into a list of pairs in iteration order: an empty list for no entries, a
 * singleton for one, a presized ArrayList otherwise.
 */
package unnamed

fun <K, V> Map<out K, V>.toPairList(): List<Pair<K, V>> {
    return when (size) {
        0 -> emptyList()
        else -> {
            val iterator = iterator()
            // Falls back to an empty list if the iterator yields nothing despite a nonzero size.
            if (!iterator.hasNext()) {
                emptyList()
            } else {
                val first = iterator.next()
                if (!iterator.hasNext()) {
                    listOf(first.key to first.value)
                } else {
                    val result = ArrayList<Pair<K, V>>(size)
                    result.add(first.key to first.value)
                    do {
                        val next = iterator.next()
                        result.add(next.key to next.value)
                    } while (iterator.hasNext())
                    result
                }
            }
        }
    }
}
