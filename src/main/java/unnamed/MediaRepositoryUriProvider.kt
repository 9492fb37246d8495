package unnamed

/**
 * Returns the instance held under the BaseMediaRepository key, typed as a UriProvider;
 * IdHolderProvider reads the same key as a MediaRepository.
 */
internal object MediaRepositoryUriProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, UriProvider> {
    override operator fun invoke(
        `$this$single`: org.koin.core.scope.Scope,
        it: org.koin.core.parameter.ParametersHolder,
    ): UriProvider {
        return `$this$single`.get<UriProvider>(BaseMediaRepository::class,
            null,
            null)
    }
}
