package unnamed

/**
 * Returns a new PairColorProvider typed as g0, with no dependencies taken from the scope.
 */
internal object ScreenProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, com.fenriro.sdk.veui.ui.ColorProvider> {
    override operator fun invoke(
        `$this$single`: org.koin.core.scope.Scope,
        it: org.koin.core.parameter.ParametersHolder,
    ): com.fenriro.sdk.veui.ui.ColorProvider {
        return PairColorProvider()
    }
}
