package unnamed

/**
 * Null sorts before any non-null value, and two nulls compare as equal.
 */
public inline fun <T : kotlin.Comparable<*>> compareValues(
    a: T?,
    b: T?,
): Int = kotlin.comparisons.compareValues(a, b)

public inline fun <T : kotlin.Comparable<T>> naturalOrder(): java.util.Comparator<T> = kotlin.comparisons.naturalOrder()

/**
 * Returns a when both compare as equal, since maxOf keeps the first argument on ties.
 */
public inline fun <T : kotlin.Comparable<T>> maxValue(
    a: T,
    b: T,
): T = kotlin.comparisons.maxOf(a, b)
