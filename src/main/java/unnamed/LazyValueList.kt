package unnamed

class LazyValueList(
    storageManager: StorageManager,
    compute: Function0<List<MemberDescriptor>>
) : NonEmptyList(storageManager, compute) {
    override fun isEmpty(): Boolean = false
}
