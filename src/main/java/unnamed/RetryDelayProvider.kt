package unnamed

/**
 * Supplies a constant 500 as a Long through provideRetryDelay, which invoke calls with the scope
 * and parameters, neither of which is used.
 */
internal object RetryDelayProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, Long> {
    fun provideRetryDelay(`$this$single`: org.koin.core.scope.Scope, it: org.koin.core.parameter.ParametersHolder): Long = 500

    override operator fun invoke(
        `$this$single`: org.koin.core.scope.Scope,
        it: org.koin.core.parameter.ParametersHolder,
    ): Long = provideRetryDelay(`$this$single`, it)
}
