/*
 * Returns a new DefaultStore as the Store, taking nothing from the scope or the parameters.
 */
package unnamed

internal object DefaultStoreProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, Store> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): Store {
        return DefaultStore()
    }
}
