/*
 * A member scope that builds its target once through the storage manager and then forwards every
 * lookup to it, with no locking by default.
 */
package unnamed

internal class MemoizedScope @JvmOverloads constructor(
    storageManager: StorageManager = LockingStorageManager.NO_LOCKS,
    getScope: () -> MemberScope,
) : DelegatingMemberScope() {

    // Unwraps a delegating scope so that nested delegation is not stacked
    private val lazyScope = storageManager.createLazyValue {
        // getScope runs only on the first access to delegate.
        getScope().let { if (it is DelegatingMemberScope) it.actualScope() else it }
    }

    override val delegate: MemberScope
        get() = lazyScope()

}
