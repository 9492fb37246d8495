/*
 * Returns a new DefaultStore as the Store, taking nothing from the scope or the parameters.
 */
package unnamed

internal object DefaultStoreProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, Store> {
    override operator fun invoke(
        `$this$single`: org.koin.core.scope.Scope,
        it: org.koin.core.parameter.ParametersHolder,
    ): Store {
        return DefaultStore()
    }
}
