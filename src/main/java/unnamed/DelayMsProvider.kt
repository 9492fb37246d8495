/*
 * Supplies a constant 500 as a Long; invoke forwards to provideDelay, which ignores both the scope
 * and the parameters.
 */
package unnamed

internal object DelayMsProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, Long> {
    fun provideDelay(`$this$single`: org.koin.core.scope.Scope, it: org.koin.core.parameter.ParametersHolder): Long = 500

    override operator fun invoke(
        `$this$single`: org.koin.core.scope.Scope,
        it: org.koin.core.parameter.ParametersHolder,
    ): Long = provideDelay(`$this$single`, it)
}
