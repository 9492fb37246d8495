/*
 * Contract for producing a wrapped value for a Java field from its descriptor, where null means no
 * value.
 */
package unnamed

public interface FieldValueResolver {
    public fun resolve(field: JavaField, descriptor: MemberDescriptor): ValueWrapper<*>?

    /**
     * Resolver that never provides a value.
     */
    public object NullFieldValueResolver : FieldValueResolver {
        override fun resolve(field: JavaField, descriptor: MemberDescriptor): ValueWrapper<*>? = null
    }
}
