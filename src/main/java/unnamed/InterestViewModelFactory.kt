/*
 * Creates an InterestViewModel from the scope's ItemLookup and the Long qualified as
 * taskDelayMs, the same delay key that EditorStickersViewModel reads.
 */
package unnamed

internal object InterestViewModelFactory :
    Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, InterestViewModel> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): InterestViewModel {
        // ItemLookupProvider's EmptySearchProvider has the ItemLookup type requested here.
        return InterestViewModel(
            itemLookup = scope.get<ItemLookup>(ItemLookup::class,
                null,
                null),
            taskDelayMs = scope.get<Long>(kotlin.Long::class,
                org.koin.core.qualifier.named("taskDelayMs"),
                null)
        )
    }
}
