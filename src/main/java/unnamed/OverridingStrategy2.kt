/*
 * Callbacks used while resolving overrides. Subclasses decide how to handle inheritance conflicts
 * and override conflicts and how to bind fake overrides. The default setOverriddenDescriptors
 * simply hands the collection to the member.
 */
package unnamed

abstract class OverridingStrategy2 {

    abstract fun inheritanceConflict(first: CallableMemberDescriptor, second: CallableMemberDescriptor)

    abstract fun overrideConflict(fromSuper: CallableMemberDescriptor, fromCurrent: CallableMemberDescriptor)

    abstract fun bindFakeOverride(fakeOverride: CallableMemberDescriptor)

    /**
     * Records [overridden] as the members that [member] overrides
     */
    open fun setOverriddenDescriptors(member: CallableMemberDescriptor, overridden: Collection<CallableMemberDescriptor>) {
        member.setOverriddenDescriptors(overridden)
    }
}
