/*
 * Builds GiphyStickerApiProvider from a okhttp3.Interceptor and an EditorConfig, both resolved
 * from the scope; StickerListProvider resolves this same GiphyStickerApiProvider type and calls
 * getGiphyStickerApi on it.
 */
package unnamed

internal object StickerRepositoryProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, com.fenriro.sdk.veui.data.stickers.GiphyStickerApiProvider> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): com.fenriro.sdk.veui.data.stickers.GiphyStickerApiProvider {
        // Uses the qualifier networkAvailabilityInterceptor, so only a okhttp3.Interceptor
        // registered under exactly that name satisfies this lookup, not the unqualified default.
        val availabilityInterceptor: okhttp3.Interceptor =
            scope.get<okhttp3.Interceptor>(okhttp3.Interceptor::class,
                org.koin.core.qualifier.named("networkAvailabilityInterceptor"),
                null)
        val editorConfig: EditorConfig =
            scope.get<EditorConfig>(EditorConfig::class,
                null,
                null)
        return com.fenriro.sdk.veui.data.stickers.GiphyStickerApiProvider(availabilityInterceptor,
            editorConfig)
    }
}
