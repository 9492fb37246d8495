package unnamed

/**
 * Orders item metrics alphabetically by runtime class simple name, so same-class instances compare
 * equal.
 */
class SimpleNameComparator : Comparator<ItemMetrics<Identifiable>> {
    override fun compare(o1: ItemMetrics<Identifiable>, o2: ItemMetrics<Identifiable>): Int {
        val className1 = o1::class.java.simpleName
        val className2 = o2::class.java.simpleName
        return className1.compareTo(className2)
    }

}
