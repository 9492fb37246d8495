package unnamed

/**
 * Returns EditorModule.EmptySearchProvider as the ItemLookup, which is the type
 * InterestViewModel receives for its search.
 */
internal object ItemLookupProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, ItemLookup> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): ItemLookup {
        return VideoEditorModule.EmptySearchProvider()
    }
}
