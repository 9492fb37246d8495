package unnamed

/**
 * Supplies a constant 500 as a Long through provideRetryDelay, which invoke calls with the scope
 * and parameters, neither of which is used.
 */
internal object RetryDelayProvider : Function2<unnamed.Scope, unnamed.ParametersHolder, Long> {
    fun provideRetryDelay(`$this$single`: unnamed.Scope, it: unnamed.ParametersHolder): Long = 500

    override operator fun invoke(
        `$this$single`: unnamed.Scope,
        it: unnamed.ParametersHolder,
    ): Long = provideRetryDelay(`$this$single`, it)
}
