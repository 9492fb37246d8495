/*
 * Orders items as ArEffect by name; compareValues puts null names first.
 */
package unnamed

import com.fenriro.sdk.arcloud.data.source.model.ArEffect

internal class EffectIdComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as ArEffect).name, (b as ArEffect).name)
}
