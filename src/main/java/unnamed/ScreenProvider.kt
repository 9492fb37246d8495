package unnamed

/**
 * Returns a new PairColorProvider typed as g0, with no dependencies taken from the scope.
 */
internal object ScreenProvider : Function2<unnamed.Scope, unnamed.ParametersHolder, com.fenriro.sdk.veui.ui.g0> {
    override operator fun invoke(
        `$this$single`: unnamed.Scope,
        it: unnamed.ParametersHolder,
    ): com.fenriro.sdk.veui.ui.g0 {
        return PairColorProvider()
    }
}
