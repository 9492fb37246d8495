/*
 * Resolves the b type that StickerRepositoryProvider builds, calls f on it once, and passes the
 * result to c, which is returned as AudioSettings.
 */
package unnamed

internal object StickerListProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, AudioSettings> {
    override operator fun invoke(
        `$this$single`: org.koin.core.scope.Scope,
        it: org.koin.core.parameter.ParametersHolder,
    ): AudioSettings {
        // f runs when this definition is resolved, so c receives whatever f returns at that
        // moment.
        return com.fenriro.sdk.veui.data.stickers.c(
            `$this$single`.get<com.fenriro.sdk.veui.data.stickers.b>(com.fenriro.sdk.veui.data.stickers.b::class,
                null,
                null).f()
        )
    }
}
