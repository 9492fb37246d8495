package unnamed

/**
 * Returns a new GradientPaletteProvider typed as t, taking nothing from the scope or the
 * parameters.
 */
internal object UiProvider : Function2<unnamed.Scope, unnamed.ParametersHolder, com.fenriro.sdk.veui.ui.t> {
    override operator fun invoke(
        `$this$single`: unnamed.Scope,
        it: unnamed.ParametersHolder,
    ): com.fenriro.sdk.veui.ui.t {
        return GradientPaletteProvider()
    }
}
