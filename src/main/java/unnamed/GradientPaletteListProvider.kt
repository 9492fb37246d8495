package unnamed

/**
 * Returns a new GradientPaletteProvider typed as ItemListProvider, taking nothing from the scope or the
 * parameters.
 */
internal object GradientPaletteListProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, com.fenriro.sdk.veui.ui.ItemListProvider> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): com.fenriro.sdk.veui.ui.ItemListProvider {
        return GradientPaletteProvider()
    }
}
