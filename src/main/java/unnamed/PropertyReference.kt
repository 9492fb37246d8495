/*
 * A property reference that is also a function of its receiver; get and the getter both read the
 * value for a receiver.
 */
package unnamed

public interface PropertyReference<T, out V> : PropertyRef<V>, (T) -> V {
    /** The **get** accessor of the referenced property. */
    val getter: ReferenceGetter<T, V>

    /** Returns the property value for the given [receiver]. */
     fun get(receiver: T): V

    /** Represents a **get** accessor of the referenced property. */
    interface ReferenceGetter<T, out V> : FunctionRef<V>, (T) -> V
}
