/*
 * Decides whether one property descriptor overrides another by comparing names and whether each
 * is a Java field.
 */
package unnamed

internal class OverridabilityChecker : ExternalOverridabilityCondition {
    override fun getContract() = ExternalOverridabilityCondition.Contract.BOTH

    override fun isOverridable(
        superDescriptor: CallableMemberDescriptor,
        subDescriptor: CallableMemberDescriptor,
        subClassDescriptor: ClassDescriptor?
    ): ExternalOverridabilityCondition.Result {
        if (subDescriptor !is PropertyDescriptor || superDescriptor !is PropertyDescriptor) {
            return ExternalOverridabilityCondition.Result.UNKNOWN
        }

        if (subDescriptor.name != superDescriptor.name) {
            return ExternalOverridabilityCondition.Result.UNKNOWN
        }

        // Only when both are PropertyDescriptor with the same name and both are Java fields is the result
        // OVERRIDABLE.
        if (JavaDescriptorUtil.isJavaField(subDescriptor) && JavaDescriptorUtil.isJavaField(superDescriptor)) {
            return ExternalOverridabilityCondition.Result.OVERRIDABLE
        }

        // If exactly one side is a Java field, the result is INCOMPATIBLE; if neither passes, it is
        // UNKNOWN.
        return if (JavaDescriptorUtil.isJavaField(subDescriptor) || JavaDescriptorUtil.isJavaField(superDescriptor)) {
            ExternalOverridabilityCondition.Result.INCOMPATIBLE
        } else {
            ExternalOverridabilityCondition.Result.UNKNOWN
        }
    }
}
