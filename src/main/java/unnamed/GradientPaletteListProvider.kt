package unnamed

/**
 * Returns a new GradientPaletteProvider typed as t, taking nothing from the scope or the
 * parameters.
 */
internal object GradientPaletteListProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, com.fenriro.sdk.veui.ui.ItemListProvider> {
    override operator fun invoke(
        `$this$single`: org.koin.core.scope.Scope,
        it: org.koin.core.parameter.ParametersHolder,
    ): com.fenriro.sdk.veui.ui.ItemListProvider {
        return GradientPaletteProvider()
    }
}
