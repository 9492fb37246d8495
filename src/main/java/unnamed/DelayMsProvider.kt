/*
 * Supplies a constant 500 as a Long; invoke forwards to provideDelay, which ignores both the scope
 * and the parameters.
 */
package unnamed

internal object DelayMsProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, Long> {
    fun provideDelay(scope: org.koin.core.scope.Scope, parameters: org.koin.core.parameter.ParametersHolder): Long = 500

    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): Long = provideDelay(scope, parameters)
}
