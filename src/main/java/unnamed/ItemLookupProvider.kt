package unnamed

/**
 * Returns EditorModule.EmptySearchProvider as the ItemLookup, which is the type
 * InterestViewModel receives for its search.
 */
internal object ItemLookupProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, ItemLookup> {
    override operator fun invoke(
        `$this$single`: org.koin.core.scope.Scope,
        it: org.koin.core.parameter.ParametersHolder,
    ): ItemLookup {
        return VideoEditorModule.EmptySearchProvider()
    }
}
