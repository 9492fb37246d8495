/*
 * Stand-in for the override-rule contract of Kotlin reflection (internal to kotlin-reflect) that the
 * overridability piece in `unnamed` implements, and for the property descriptor and Java-field test it
 * reads.
 */
package unnamed

/** A rule, outside the language's own, on whether one member may override another. */
interface ExternalOverridabilityCondition {
    fun getContract(): Contract

    fun isOverridable(
        superDescriptor: CallableMemberDescriptor,
        subDescriptor: CallableMemberDescriptor,
        subClassDescriptor: ClassDescriptor?
    ): Result

    /** Which outcomes of the rule count: here both success and conflict. */
    enum class Contract { BOTH }

    enum class Result { OVERRIDABLE, INCOMPATIBLE, UNKNOWN }
}

/** A property; one read from a Java field has no getter. */
interface PropertyDescriptor : CallableMemberDescriptor {
    val name: Name
    val getter: CallableMemberDescriptor?
}

object JavaDescriptorUtil {
    fun isJavaField(descriptor: PropertyDescriptor): Boolean = descriptor.getter == null
}
