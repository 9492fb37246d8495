package unnamed

/**
 * Always returns CoverMode.SIMPLE, so the cover mode is fixed here rather than read from input.
 */
internal object SimpleModeProvider :
    Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, CoverMode> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): CoverMode {
        return CoverMode.SIMPLE
    }
}
