package unnamed

/**
 * Returns the instance held under the BaseMediaRepository key, typed as a UriProvider;
 * MediaRepositoryDraftSourceProvider reads the same key as a DraftSource.
 */
internal object MediaRepositoryUriProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, UriProvider> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): UriProvider {
        return scope.get<UriProvider>(BaseMediaRepository::class,
            null,
            null)
    }
}
