/*
 * Creates an EditorStickersViewModel from the scope's AudioSettings and a Long qualified as
 * taskDelayMs.
 */
package unnamed

internal object TaskViewModelFactory :
    Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, EditorStickersViewModel> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): EditorStickersViewModel {
        // The delay must be registered under the taskDelayMs qualifier; an unqualified Long
        // definition does not satisfy this lookup.
        return EditorStickersViewModel(
            stickerLoader = scope.get<StickerLoader>(StickerLoader::class,
                null,
                null),
            delayMillis = scope.get<Long>(kotlin.Long::class,
                org.koin.core.qualifier.named("taskDelayMs"),
                null)
        )
    }
}
