/*
 * Exposes a class descriptor as a typed value whose type is the descriptor's default type.
 * Equality and hashing depend only on the descriptor, so two instances wrapping the same class
 * compare equal.
 */
package unnamed

open class ClassDescriptorType(
    private val classDescriptor: ClassDescriptor,
    other: ClassDescriptorType?,
) : TypedValue, ClassReference {
    private val classDescriptorCopy: ClassDescriptor = classDescriptor
    override val type: SimpleType
        get() = classDescriptor.defaultType

    override fun equals(other: Any?) =
        classDescriptor == (other as? ClassDescriptorType)?.classDescriptor

    override fun hashCode() = classDescriptor.hashCode()

    final override fun getClassDescriptor(): ClassDescriptor {
        return classDescriptor
    }

    override fun toString() = "Class{$type}"
}
