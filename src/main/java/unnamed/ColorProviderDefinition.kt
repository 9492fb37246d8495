package unnamed

/**
 * Returns a new PairColorProvider typed as ColorProvider, with no dependencies taken from the scope.
 */
internal object ColorProviderDefinition : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, com.fenriro.sdk.veui.ui.ColorProvider> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): com.fenriro.sdk.veui.ui.ColorProvider {
        return PairColorProvider()
    }
}
