/*
 * Returns a new DefaultStore as the Store, taking nothing from the scope or the parameters.
 */
package unnamed

internal object DefaultStoreProvider : Function2<unnamed.Scope, unnamed.ParametersHolder, Store> {
    override operator fun invoke(
        `$this$single`: unnamed.Scope,
        it: unnamed.ParametersHolder,
    ): Store {
        return DefaultStore()
    }
}
