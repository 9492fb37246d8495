package unnamed

/**
 * Returns EditorModule.EmptySearchProvider as the ItemSearchProvider, which is the type
 * InterestViewModel receives for its search.
 */
internal object FuProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, ItemSearchProvider> {
    override operator fun invoke(
        `$this$single`: org.koin.core.scope.Scope,
        it: org.koin.core.parameter.ParametersHolder,
    ): ItemSearchProvider {
        return EditorModule.EmptySearchProvider()
    }
}
