/*
 * Returns whatever the scope holds under the BaseMediaRepository key, typed as MediaRepository;
 * MediaRepositoryUriProvider reads the same key as a UriProvider.
 */
package unnamed

internal object IdHolderProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, DraftSource> {
    override operator fun invoke(
        `$this$single`: org.koin.core.scope.Scope,
        it: org.koin.core.parameter.ParametersHolder,
    ): DraftSource {
        return `$this$single`.get<DraftSource>(BaseMediaRepository::class, null, null)
    }
}
