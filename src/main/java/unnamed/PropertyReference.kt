/*
 * A property reference that is also a function of its receiver; get and the getter both read the
 * value for a receiver.
 */
package unnamed

import kotlin.reflect.KProperty

public interface PropertyReference<T, out V> : KProperty<V>, (T) -> V {
    /** The **get** accessor of the referenced property. */
    override val getter: ReferenceGetter<T, V>

    /** Returns the property value for the given [receiver]. */
     fun get(receiver: T): V

    /** Represents a **get** accessor of the referenced property. */
    interface ReferenceGetter<T, out V> : KProperty.Getter<V>, (T) -> V
}
