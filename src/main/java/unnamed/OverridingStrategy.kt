/*
 * Sends both inheritance conflicts and override conflicts from OverridingStrategy2 to the single
 * handleConflict, so subclasses deal with both in one place; the super-side member is always
 * passed first.
 */
package unnamed

abstract class OverridingStrategy() : OverridingStrategy2() {

    override fun inheritanceConflict(first: CallableMemberDescriptor, second: CallableMemberDescriptor) {
        handleConflict(first, second)
    }

    override fun overrideConflict(fromSuper: CallableMemberDescriptor, fromCurrent: CallableMemberDescriptor) {
        handleConflict(fromSuper, fromCurrent)
    }

    protected abstract fun handleConflict(
        conflicting1: CallableMemberDescriptor,
        conflicting2: CallableMemberDescriptor
    )
}
