/*
 * Returns whatever the scope holds under the BaseMediaRepository key, typed as MediaRepository;
 * KdProvider reads the same key as a UriProvider.
 */
package unnamed

internal object IdHolderProvider : Function2<unnamed.Scope, unnamed.ParametersHolder, MediaRepository> {
    override operator fun invoke(
        `$this$single`: unnamed.Scope,
        it: unnamed.ParametersHolder,
    ): MediaRepository {
        return `$this$single`.get<MediaRepository>(BaseMediaRepository::class, null, null)
    }
}
