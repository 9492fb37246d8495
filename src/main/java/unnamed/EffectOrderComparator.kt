/*
 * Orders ArEffect records by their eTag through compareValues, with nulls (bundled effects) first; any other
 * type fails the cast.
 */
package unnamed

class EffectOrderComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T) = compareValues(
        (o1 as com.fenriro.sdk.arcloud.data.source.model.ArEffect).eTag,
        (o2 as com.fenriro.sdk.arcloud.data.source.model.ArEffect).eTag
    )
}
