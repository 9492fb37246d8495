package unnamed

/**
 * Returns the instance held under the BaseMediaRepository key, typed as a UriProvider;
 * IdHolderProvider reads the same key as a MediaRepository.
 */
internal object KdProvider : Function2<unnamed.Scope, unnamed.ParametersHolder, UriProvider> {
    override operator fun invoke(
        `$this$single`: unnamed.Scope,
        it: unnamed.ParametersHolder,
    ): UriProvider {
        return `$this$single`.get<UriProvider>(BaseMediaRepository::class,
            null,
            null)
    }
}
