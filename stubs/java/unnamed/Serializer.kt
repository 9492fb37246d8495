/*
 * Stand-in for the restring library's serializer contract (not served): turns a value into its
 * stored form and back. The converters and the preferences set storage of the restring pieces use it.
 */
package unnamed

interface Serializer<T, R> {
    fun serialize(value: T): R

    fun deserialize(value: R): T
}
