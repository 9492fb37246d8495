/*
 * Stores and reads a property's value on a given receiver.
 */
package unnamed

import kotlin.reflect.KProperty

interface PropertyBinding {
     fun bindValue(receiver: Any, property: KProperty<*>, value: Any?)
     fun readValue(receiver: Any, property: KProperty<*>): Any?
}
