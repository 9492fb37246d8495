package unnamed

/**
 * Returns EditorModule.EmptySearchProvider as the ItemSearchProvider, which is the type
 * InterestViewModel receives for its search.
 */
internal object FuProvider : Function2<unnamed.Scope, unnamed.ParametersHolder, ItemSearchProvider> {
    override operator fun invoke(
        `$this$single`: unnamed.Scope,
        it: unnamed.ParametersHolder,
    ): ItemSearchProvider {
        return EditorModule.EmptySearchProvider()
    }
}
