package unnamed

/**
 * Supplies a constant 500 as a Long through provideRetryDelay, which invoke calls with the scope
 * and parameters, neither of which is used.
 */
internal object RetryDelayProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, Long> {
    fun provideRetryDelay(scope: org.koin.core.scope.Scope, parameters: org.koin.core.parameter.ParametersHolder): Long = 500

    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): Long = provideRetryDelay(scope, parameters)
}
