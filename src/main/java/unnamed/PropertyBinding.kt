/*
 * Stores and reads a property's value on a given receiver.
 */
package unnamed

interface PropertyBinding {
     fun bindValue(receiver: Any, property: PropertyRef<*>, value: Any?)
     fun readValue(receiver: Any, property: PropertyRef<*>): Any?
}
