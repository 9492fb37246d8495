/*
 * Returns whatever the scope holds under the BaseMediaRepository key, typed as DraftSource;
 * MediaRepositoryUriProvider reads the same key as a UriProvider.
 */
package unnamed

internal object MediaRepositoryDraftSourceProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, DraftSource> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): DraftSource {
        return scope.get<DraftSource>(BaseMediaRepository::class, null, null)
    }
}
