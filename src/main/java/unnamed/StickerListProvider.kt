/*
 * Resolves the GiphyStickerApiProvider that StickerRepositoryProvider builds, calls
 * getGiphyStickerApi on it once, and passes the result to GiphyStickerLoader, which is returned as
 * StickerLoader.
 */
package unnamed

internal object StickerListProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, StickerLoader> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): StickerLoader {
        // getGiphyStickerApi runs when this definition is resolved, so GiphyStickerLoader receives
        // whatever it returns at that moment.
        return com.fenriro.sdk.veui.data.stickers.GiphyStickerLoader(
            scope.get<com.fenriro.sdk.veui.data.stickers.GiphyStickerApiProvider>(com.fenriro.sdk.veui.data.stickers.GiphyStickerApiProvider::class,
                null,
                null).getGiphyStickerApi()
        )
    }
}
