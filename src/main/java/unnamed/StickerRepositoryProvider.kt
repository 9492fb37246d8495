/*
 * Builds b from a NetworkInterceptor and an EditorConfig, both resolved from the scope;
 * StickerListProvider resolves this same b type and calls f on it.
 */
package unnamed

internal object StickerRepositoryProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, com.fenriro.sdk.veui.data.stickers.b> {
    override operator fun invoke(
        `$this$single`: org.koin.core.scope.Scope,
        it: org.koin.core.parameter.ParametersHolder,
    ): com.fenriro.sdk.veui.data.stickers.b {
        // Uses the qualifier networkAvailabilityInterceptor, so only a NetworkInterceptor
        // registered under exactly that name satisfies this lookup, not the unqualified default.
        val availabilityInterceptor: NetworkInterceptor =
            `$this$single`.get<NetworkInterceptor>(NetworkInterceptor::class,
                org.koin.core.qualifier.named("networkAvailabilityInterceptor"),
                null)
        val editorConfig: EditorConfig =
            `$this$single`.get<EditorConfig>(EditorConfig::class,
                null,
                null)
        return com.fenriro.sdk.veui.data.stickers.b(availabilityInterceptor,
            editorConfig)
    }
}
