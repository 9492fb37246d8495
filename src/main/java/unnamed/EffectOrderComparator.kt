/*
 * Orders model a objects by their e() values through compareValues, with nulls first; any other
 * type fails the cast.
 */
package unnamed

class EffectOrderComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T) = compareValues(
        (o1 as com.fenriro.sdk.arcloud.data.source.model.a).e(),
        (o2 as com.fenriro.sdk.arcloud.data.source.model.a).e()
    )
}
