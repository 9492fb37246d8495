/**
 * Holds SAM-with-receiver resolvers and calls a() on the storage manager once at construction.
 */
class SamResolverProvider(
    storageManager: StorageManager,
    private val samWithReceiverResolvers: Iterable<Any>
) : SamResolverSource {

    init {
        storageManager.a()
    }
}
